/*
 * Lists the user's delivery history twenty entries per page, keyed by their house cell id and
 * mobile number. initData runs getData once to fetch page 1 into history_data and create the
 * adapter. Each load-more advances page, fetches it into fy_history_data and appends it to the
 * same adapter. A page of fewer than 20 entries, or an empty or failed reply, marks the list as
 * fully shown.
 */
package com.belvirix.bbk.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.HistoryEmsListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKEms;
import com.belvirix.bbk.net.service.BBKEMSService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;

/**
 * 我的历史快递列表
 * */
public class HistoryEmsActivity extends ZDevActivity {
	
	//历史快递列表
	private BBKEms fy_history_data;
	/**
	 * Holds only the first page; later pages go to fy_history_data.
	 */
	private BBKEms history_data;
	/**
	 * The page last requested; load-more increments it before fetching.
	 */
	private int page = 1;
	
	//记录快递列表
	@BindID(id=R.id.history_list)
	private ZDevListView history_list;
	
	//记录快递列表适配器
	private HistoryEmsListViewAdapter adapter;
	
	@BindID(id=R.id.show_progressBar)
	private LinearLayout show_progressBar;
	
	@BindID(id=R.id.head_return)
	private Button head_return;
	
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@Override
	public int initLayoutView() {
		return R.layout.activity_historyems;
	}

	@Override
	public void initData() {
		head_title.setText("我的历史快递");
		getData();
	}
	private void getData(){
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int type) {
				show_progressBar.setVisibility(View.GONE);
				// Requires state "0000" and at least one entry; anything else shows the no-records
				// toast.
				if (history_data != null
						&& history_data.header.state.equals("0000")
						&& history_data.data.resultsList.size() > 0) {
					// The adapter is created only once, here, and load-more appends to its
					// resultsList.
					if (adapter == null) {
						adapter = new HistoryEmsListViewAdapter(
								HistoryEmsActivity.this,
								history_data.data.resultsList);
						history_list.setAdapter(adapter);
						// Example: 13 entries on page 1 means there is no page 2, so loading ends
						// at once.
						if (history_data.data.resultsList.size() < 20) {
							history_list.finishedLoad("已显示全部");
						}
					}
				} else {
					
					NewDataToast.makeText(HistoryEmsActivity.this,"还没有您的收件记录")
							.show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKEMSService bbkemsService = new BBKEMSService();
					history_data = bbkemsService.getMyEMSList(20, page,
							appContext.userHouse.cellId, appContext.user.mobileNo,1);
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
		//加载更多历史快递事件
		history_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

			@Override
			public void doLoadMoreData(ZDevListView listView) {
				// Advanced before the request, so page already names the page being fetched.
				page++;
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int type) {
						// Same acceptance rule as the first page, applied to the next page.
						if (fy_history_data != null
								&& fy_history_data.header.state.equals("0000")
								&& fy_history_data.data.resultsList.size() > 0) {
							adapter.resultsList
									.addAll(fy_history_data.data.resultsList);
							adapter.notifyDataSetChanged();
							if (fy_history_data.data.resultsList.size() < 20) {
								history_list.finishedLoad("已显示全部");
							}
						} else {
							// An empty page or a failed request ends loading, with no retry.
							history_list.finishedLoad("已显示全部");
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext.getInstance();
							BBKEMSService bbkemsService = new BBKEMSService();
							// Reads userHouse and user from AppContext; a network error sets
							// fy_history_data to null, which ends loading.
							fy_history_data = bbkemsService.getMyEMSList(20,
									page, appContext.userHouse.cellId,
									appContext.user.mobileNo,1);
						} catch (NetConnectErrorException e) {
							fy_history_data = null;
							e.showErrorToast();
						}
						return 0;

					}
				}.execute();
			}
		});
		
	}

}
