/*
 * Shows a paged list of trade listings for one of three categories, fetched from BBKBorrowService
 * 20 at a time. initData loads the first page through getData. The radio buttons in onClick_btn
 * switch the category and reload. Pull-to-refresh fetches page 1 again, and doLoadMoreData appends
 * the page after pageNumbers. Each network path runs its request in doBackgroundTask and touches
 * views in doForegroundTask, sharing houst, adapter, pageNumbers and typeId.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.adapter.HousingListViewAdapter;
import com.belvirix.bbk.bean.BBKHoust;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKBorrowService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

/**
 * The activity is its own load-more callback, registered on the list in initViewListener.
 */
public class HousingTransactionsActivity extends ZDevActivity implements
		ZDevListView.onLoadMoreListener {
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	@BindID(id = R.id.head_return)
	private Button head_return;

	/**
	 * Category sent as the request's type id. onClick_btn sets it to "0", "1" or "2", and the
	 * publish button opens the posting screen only while it is "0".
	 */
	private String typeId = "0";
	/**
	 * Page last shown. doLoadMoreData asks for the next one and advances it when that page is
	 * shown; a category switch or a refresh starts it again at 1.
	 */
	private int pageNumbers = 1;
	/**
	 * Page size sent with every request; the end-of-list checks below compare result sizes against
	 * a literal 20, not this value, so the two move together.
	 */
	private String countPerPages = "20";
	private HousingListViewAdapter adapter = null; // 适配器

	private Dialog progressDialog;
	/**
	 * Latest response for the current category, whose resultsList grows as load-more appends
	 * pages; null after a category switch until the new response arrives.
	 */
	private BBKHoust houst;

	@Override
	public int initLayoutView() {
		return R.layout.activity_housingtransac;
	}

	@Override
	public void initData() {
		head_service.setText("发布");
		head_title.setText("交易买卖");
		progressDialog = new DialogBuildUtils(this,DialogBuildUtils.DialogStyle.ProgressDialog)
				.setMessage("正在加载").create();
		progressDialog.setCanceledOnTouchOutside(false);
		getData();
	}

	/**
	 * Loads the current page for the current category. The result goes into houst, which
	 * load-more reads afterwards.
	 */
	private void getData() {
		// 查询HoustList信息
		progressDialog.show();
		// The request runs in doBackgroundTask and its result is applied to the views in
		// doForegroundTask.
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int arg0) {
				progressDialog.dismiss();
				activity_list.setVisibility(View.VISIBLE);
				// A non-empty success creates the adapter on the first load and later only swaps
				// its list in. A page shorter than 20 rows marks the list finished: e.g. 7 rows
				// are shown and the footer is set to its finished text at once.
				if (houst != null && houst.header.state.equals("0000") && houst.data.resultsList.size() > 0) {
					if (adapter == null) {
						adapter = new HousingListViewAdapter(HousingTransactionsActivity.this, houst.data.resultsList);
						activity_list.setAdapter(adapter);
					} else {
						adapter.resultsList = houst.data.resultsList;
						adapter.notifyDataSetChanged();
					}
					NewDataToast.makeSuccessText(HousingTransactionsActivity.this, "加载成功").show();
					if(houst.data.resultsList.size()<20){
						activity_list.finishedLoad("已显示全部");
					}
				} else if (houst != null && houst.header.state.equals("0000") && houst.data.resultsList.size() == 0) {
					activity_list.setVisibility(View.GONE);
					NewDataToast.makeText(HousingTransactionsActivity.this, "暂无数据").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKBorrowService service = new BBKBorrowService();
					// On a network error houst keeps its value, which is null when getData was
					// called from initData or onClick_btn, so the foreground step skips both
					// branches.
					houst = service.getfindBusinessInfoByPage(countPerPages,
							pageNumbers, typeId);  //查询交易信息列表接口

				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	/**
	 * Resets the page to 1 and clears houst before reloading, so a load-more still in flight sees
	 * houst changed and drops its page. An unmatched view id still resets pageNumbers but loads
	 * nothing.
	 */
	public void onClick_btn(View view) {
		pageNumbers = 1;
		switch (view.getId()) {
		case R.id.radio_btn_one:
			typeId = "0";
			houst=null;
			getData();
			break;
		case R.id.radio_btn_two:
			typeId = "1";
			houst=null;
			getData();
			break;
		case R.id.radio_btn_three:
			typeId = "2";
			houst=null;
			getData();
			break;
		}
	}

	@Override
	public void initViewListener() {
		activity_list.setOnLoadMoreListener(this);

		pullRefreshView
				.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
					@Override
					public void onRefresh() {
						// Refresh loads into its own houst_temp, so houst and the shown rows stay
						// as they are unless the result succeeds with rows.
						new ZDevAsyncExecutor() {
							private BBKHoust houst_temp;

							@Override
							public void doForegroundTask(int arg0) {
								pullRefreshView.finishRefresh();
								
								if (houst_temp != null&&houst_temp.header.state.equals("0000") &&
										houst_temp.data.resultsList.size() > 0) {
									// Applies only once an adapter exists, i.e. after a non-empty
									// first load; replacing houst also makes a running load-more
									// drop its page, since its from no longer matches.
									if (adapter != null) {
										houst = houst_temp;
										pageNumbers = 1;
										NewDataToast
												.makeSuccessText(
														HousingTransactionsActivity.this,
														"刷新成功")
												.show();
										adapter.resultsList = houst_temp.data.resultsList;
										adapter.notifyDataSetChanged();
										// 更新选项如果不足设定集合数量，则隐藏加载更多布局
										if (houst_temp.data.resultsList.size() < 20) {
											activity_list.finishedLoad("已显示全部");
										}
									} else if (houst_temp != null
											&& houst_temp.header.state.equals("0000")
											&& houst_temp.data.resultsList.size() == 0) {
										NewDataToast.makeText(
												HousingTransactionsActivity.this, "暂无数据").show();
									}
								}
							}

							@Override
							public int doBackgroundTask() {
								try {
									BBKBorrowService service = new BBKBorrowService();
									// Always asks for page 1 of the current typeId, whatever
									// pageNumbers holds.
									houst_temp = service.getfindBusinessInfoByPage(countPerPages,1, typeId);

								} catch (NetConnectErrorException e) {
									e.showErrorToast();
								}
								return 0;
							}
						}.execute();
					}
				});

		activity_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Positions past the data size belong to the load-more footer row and are
						// ignored. Rows come from the adapter, which keeps showing them while a
						// category switch loads or after it failed and left houst empty.
						if (arg2 < adapter.resultsList.size()) {
							Intent intent = new Intent(
									HousingTransactionsActivity.this,
									OnlineBuyActivity.class);
							intent.putExtra("head_name", "交易详情");
							// The detail URL carries the businessId of the adapter row at the
							// clicked position.
							intent.putExtra("url",BLConstant.httpPrefix + "app/businessDetail.htm?accessId=10000001&businessId="+ adapter.resultsList.get(arg2).businessId);
							startActivity(intent);
						}
					}
				});
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ("0".equals(typeId)) {
					startActivity(new Intent(HousingTransactionsActivity.this,
							PostTransactionActivity.class));
				} else {
					NewDataToast.makeText(HousingTransactionsActivity.this,
							"请联系物业发布!").show();
				}
			}
		});
	}

	/**
	 * Requests page pageNumbers + 1 and appends it to houst's list. E.g. after the first page
	 * pageNumbers is 1, so page 2 is asked for; once it is shown pageNumbers becomes 2 and the
	 * next call asks for 3.
	 */
	@Override
	public void doLoadMoreData(ZDevListView listView) {
		// 加载更多
		new ZDevAsyncExecutor() {
			// Stays null after a network error, which the foreground check then skips.
			private BBKHoust temp_houst;
			// The list this page continues. If a category switch or a refresh has replaced houst
			// meanwhile (with null while it loads or after it failed), the page is dropped.
			private BBKHoust from = houst;
			@Override
			public void doForegroundTask(int arg0) {
				if (houst != null && houst == from && houst.header.state.equals("0000")
						&& temp_houst != null && temp_houst.header.state.equals("0000") &&
						temp_houst.data.resultsList.size() > 0) {
					// The page counter moves on only once its page is shown, so a failed page
					// is the one asked for next.
					pageNumbers++;
					// Rows are appended into houst's own list and the adapter is pointed at that
					// same list.
					houst.data.resultsList.addAll(temp_houst.data.resultsList);
					adapter.resultsList = houst.data.resultsList;
					adapter.notifyDataSetChanged();
					// A page shorter than 20 rows ends loading; a full page leaves the footer as
					// it was.
					if (temp_houst.data.resultsList.size() < 20) {
						activity_list.finishedLoad("已显示全部");
					}
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKBorrowService service = new BBKBorrowService();
					temp_houst = service.getfindBusinessInfoByPage(
							countPerPages, pageNumbers + 1, typeId);

				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

}
