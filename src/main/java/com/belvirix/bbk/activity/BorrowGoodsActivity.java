/*
 * Lists the items that can be borrowed in a grid and the user's borrow history in a list, using
 * data fetched together when the screen starts. One async task makes both service calls in a
 * single try block, so a network error on the first call also skips the second. The foreground
 * step fills each view only if its own result came back with state "0000" and is non-empty.
 * Tapping a grid item opens BorrowDetailActivity with that item as the "resultsList" extra.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.BorrowGoodGridViewAdapter;
import com.belvirix.bbk.adapter.BorrowListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKBorrowGoods;
import com.belvirix.bbk.bean.BBKBorrowHistory;
import com.belvirix.bbk.net.service.BBKBorrowService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.custom.view.ScrollListView;
import com.lanrilor.exception.NetConnectErrorException;

/**
 * 物品借用
 */
public class BorrowGoodsActivity extends ZDevActivity {

	@BindID(id = R.id.content_view)
	private ScrollGridView content_view;
	
	@BindID(id = R.id.borrow_listView)
	private ScrollListView borrow_listView;

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;

	@BindID(id = R.id.jilu)
	private TextView jilu;
	
	/**
	 * Both are written by the background task and read in the foreground step and by the grid
	 * click handler; either stays null if its call does not complete.
	 */
	private BBKBorrowGoods borrowGoods = null;
	private BBKBorrowHistory borrowHistory = null;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_borrowgoods;
	}

	@Override
	public void initData() {
		head_title.setText("物品借用");
		getData();
	}

	private void getData() {
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {		
				// The progress bar is hidden whatever the outcome, including a failed request.
				show_progressBar.setVisibility(View.GONE);
				
				if (borrowGoods != null && borrowGoods.header.state.equals("0000")) {	
					if(borrowGoods.data.resultsList.size()>0){
						content_view.setAdapter(new BorrowGoodGridViewAdapter(
								BorrowGoodsActivity.this,borrowGoods.data.resultsList));
					}
				}
				
				if (borrowHistory != null && borrowHistory.header.state.equals("0000")) {	
					if(borrowHistory.data.size()>0){
						
						// The history heading text is set only when at least one record exists.
						jilu.setText("借用记录");  
						
						BorrowListViewAdapter adapter = new BorrowListViewAdapter(
								BorrowGoodsActivity.this,borrowHistory.data);
						borrow_listView.setAdapter(adapter);
					}
				}	
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					BBKBorrowService borrowService = new BBKBorrowService();
					AppContext	appContext = (AppContext) AppContext.getInstance();
					
					// Items are requested for the current household's cellId and history for the
					// current user, so both the user and the household must be set on AppContext.
					borrowGoods = borrowService.getBorrowGoods(99999, 1,appContext.userHouse.cellId);
					borrowHistory = borrowService.getBorrowhistory(appContext.user.regUserId);
					
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();

	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Clicks can only happen after an adapter is set, which needs a non-empty resultsList, so
		// borrowGoods is loaded by the time this runs.
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				
					Intent intent = new Intent(BorrowGoodsActivity.this,
							BorrowDetailActivity.class);
					// The detail screen reads this same extra key with getSerializableExtra, so
					// both sides must keep the key in step.
					intent.putExtra("resultsList",
							borrowGoods.data.resultsList.get(position));
					BorrowGoodsActivity.this.startActivity(intent);
					
					Log.i("TAG", borrowGoods.data.resultsList.get(position).goodsNum+"");
					Log.i("TAG", borrowGoods.data.resultsList.get(position).borrowCount+"");
					Log.i("TAG", position+"");
				
			}
		});
	}
}
