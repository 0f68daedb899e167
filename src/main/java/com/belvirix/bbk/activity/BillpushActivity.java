/*
 * Shows the signed-in user's property bills as a paged list under a header with the user's name,
 * address and avatar. Each fetch runs in a ZDevAsyncExecutor: doBackgroundTask calls
 * BBKPropertyService into a field, then doForegroundTask updates the list on the UI thread.
 * billPush holds every row shown; the first load builds the adapter over its list, load-more
 * appends a page fetched into billPush_temp, and pull-to-refresh replaces billPush with page 1.
 * Tapping a row opens BillpushDetailActivity for that bill's month.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.adapter.BillPushListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKBillPush;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * 物业账单推送
 */
public class BillpushActivity extends ZDevActivity implements ZDevListView.onLoadMoreListener{
	
	@BindID(id=R.id.head_return)
	private Button     head_return;
	@BindID(id=R.id.head_title)  
	private TextView   head_title; 
	
	@BindID(id=R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	
	@BindID(id=R.id.head_img)    
	private ImageView    head_img;
	@BindID(id=R.id.user_name)    
	private TextView     username;
	@BindID(id=R.id.user_add)    
	private TextView     userbuild;
	
	@BindID(id=R.id.title_text)    
	private TextView     title_text;
	
	@BindID(id=R.id.bill_list)    
	private ZDevListView bill_list;
	
	//每次请求一页返回的数据条数
	private int countPerPages = 20;
	//请求第几页
	private int pageNumbers   = 1;
	//物业账单数据及加载更多时返回的数据
	private BBKBillPush billPush      = null;
	private BBKBillPush billPush_temp = null;
	
	private Dialog dialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_billoush;
	}

	@Override
	public void initData() {
		initUserinfo();
		// Touching outside does not close it, so it stays up until the first fetch's foreground
		// step dismisses it.
		dialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
	    dialog.setCanceledOnTouchOutside(false);
		head_title.setText("物业账单");
		getData();
	}
	
	BillPushListViewAdapter adapter;
	
	private void initUserinfo(){
		AppContext appContext = (AppContext) AppContext.getInstance();
		// Shows nickName if it is not empty, otherwise regUserName, followed by mobileNo in
		// parentheses, e.g. "nick(mobile)".
		if(!ZDevStringUtils.isEmpty(appContext.user.nickName)){
		  username.setText(appContext.user.nickName + "(" + appContext.user.mobileNo + ")");
		}else{
		  username.setText(appContext.user.regUserName + "(" + appContext.user.mobileNo + ")");	
		}
		userbuild.setText(appContext.userHouse.cellName+" "+appContext.userHouse.buildingName+" "+appContext.userHouse.numberName);
		//头像加载
		if(!ZDevStringUtils.isEmpty(appContext.user.photoFull)){
			// Loads photoFull with "_200" appended, showing loadingpic while loading and
			// loadingpicz on error. With an empty photoFull the layout's own image stays.
			ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz).
			                                 load(appContext.user.photoFull+"_200").into(head_img).start();
		}
	}
	
	private void getData() {
		dialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int asyncTaskID) {
				dialog.dismiss();
				if(billPush!=null && billPush.header.state.equals("0000") && billPush.data.resultsList.size()>0){
					title_text.setText("我的物业账单");
					NewDataToast.makeSuccessText(BillpushActivity.this, "加载成功").show();
					// The adapter gets billPush's own list, so rows that load-more appends to that
					// list are the ones it shows.
					adapter = new BillPushListViewAdapter(BillpushActivity.this,billPush.data.resultsList);
					bill_list.setAdapter(adapter);
					// A page of fewer than 20 rows is the last one, so load-more is ended. With 7
					// rows it ends; with exactly 20 it stays on.
					if(billPush.data.resultsList.size()<20){
					   bill_list.finishedLoad("已显示全部");
					}
				}else if(billPush!=null && billPush.header.state.equals("0000") && billPush.data.resultsList.size()==0){
					//空数据
					NewDataToast.makeText(BillpushActivity.this, "还没有你的物业账单").show();
				}	
				
			}            
	
			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKPropertyService service = new BBKPropertyService();
					// Sends the page size, the current page (1 on first load) and the user's
					// regUserName, building and number.
					billPush = service.getBillPushList(countPerPages, pageNumbers, appContext.user.regUserName, appContext.userHouse.buildingName, appContext.userHouse.numberName);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}
	
	@Override
	public void initViewListener() {
		bill_list.setOnLoadMoreListener(this);
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭当前界面
				BillpushActivity.this.finish();
			}
		});
		
		//下拉刷新监听
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			
			@Override
			public void onRefresh() {
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int asyncTaskID) {
						pullRefreshView.finishRefresh();
						// A failed request leaves billPush, the shown rows, as they were.
						if(asyncTaskID == FAIL) return;
						if(billPush!=null && billPush.header.state.equals("0000") && billPush.data.resultsList.size()>0){
							title_text.setText("我的物业账单");
							NewDataToast.makeSuccessText(BillpushActivity.this, "刷新成功").show();
							// Makes the next load-more ask for page 2.
							pageNumbers = 1;
						    // The adapter is still null if the first load failed or returned no
						    // rows, so the refresh builds it the same way getData does.
						    if(adapter==null){
						    	adapter = new BillPushListViewAdapter(BillpushActivity.this,billPush.data.resultsList);
								bill_list.setAdapter(adapter);
								if(billPush.data.resultsList.size()<20){
								   bill_list.finishedLoad("已显示全部");
								}
						    }else{
						    	// Points the adapter at the new page-1 list, which drops any pages
						    	// appended before.
						    	adapter.resultsList = billPush.data.resultsList;
								adapter.notifyDataSetChanged();
						    }
						}else if(billPush!=null && billPush.header.state.equals("0000") && billPush.data.resultsList.size()==0){
							//空数据
							NewDataToast.makeText(BillpushActivity.this, "还没有你的物业账单").show();
						}	
						
					}            
			
					@Override
					public int doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext.getInstance();
							BBKPropertyService service = new BBKPropertyService();
							// A refresh asks for page 1 and replaces billPush entirely; its success
							// starts pageNumbers again.
							billPush = service.getBillPushList(countPerPages, 1, appContext.user.regUserName, appContext.userHouse.buildingName, appContext.userHouse.numberName);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							return FAIL;
						}
						return 0;
					}
				}.execute();
			}
		});
		
		//子项点击事件
		bill_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		    	  // Positions at or past the end of resultsList are ignored.
		    	  if(position < billPush.data.resultsList.size()){
		    		 Intent intent = new Intent(BillpushActivity.this, BillpushDetailActivity.class);
		    		 // The detail screen reads this dbildateStr as its "month" query key.
		    		 intent.putExtra("month", billPush.data.resultsList.get(position).dbildateStr);
		    		 startActivity(intent);
		    	  }
			}
		});
	}
	
	
	/**
	 * 加载更多监听
	 */
	@Override
	public void doLoadMoreData(ZDevListView lstView) {
		// Raised before the fetch: after the first load, the first load-more asks for page 2. It
		// is not lowered if that fetch fails.
		pageNumbers++;
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int asyncTaskID) {
				if(billPush_temp!=null && billPush_temp.header.state.equals("0000") && billPush_temp.data.resultsList.size()>0){
					// Appends to the list the adapter already holds, then reassigns it and
					// notifies so the new rows show.
					billPush.data.resultsList.addAll(billPush_temp.data.resultsList);
					adapter.resultsList = billPush.data.resultsList;
					adapter.notifyDataSetChanged();
					if(billPush_temp.data.resultsList.size() < 20){
					   bill_list.finishedLoad("已显示全部");
					}
				}else{
					// An empty page, a state other than "0000" or a failed fetch (billPush_temp
					// null) all end load-more with the "all shown" text.
					bill_list.finishedLoad("已显示全部");
				}
			}            
	
			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKPropertyService service = new BBKPropertyService();
					billPush_temp = service.getBillPushList(countPerPages, pageNumbers, appContext.user.regUserName, appContext.userHouse.buildingName, appContext.userHouse.numberName);
				} catch (NetConnectErrorException e) {
					// Cleared so the foreground step ends loading rather than appending the
					// previous page again.
					billPush_temp = null;
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

}
