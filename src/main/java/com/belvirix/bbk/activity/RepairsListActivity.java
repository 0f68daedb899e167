/*
 * Shows the signed-in user's repair orders as a paged list. initData fills a header with the
 * user's name, phone, address and avatar from the AppContext singleton. It then fetches page one
 * in the background and builds the adapter on the UI thread. Reaching the end of the list raises
 * pageNumbers and appends the next page to the adapter's list, and a pull refresh refetches page
 * one and swaps it in. A page with fewer than twenty rows marks the list as fully shown, and
 * tapping a row opens RepairsDetailActivity with that row's repairWorkId.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.adapter.RepairsListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKRepairList;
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
 * 报修单列表
 */
public class RepairsListActivity extends ZDevActivity {

	/** bind & field */
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.repairs_list)
	private ZDevListView repairs_list;
	@BindID(id = R.id.head_img)
	private ImageView head_img;
	@BindID(id=R.id.user_name)
	private TextView username;
	@BindID(id=R.id.user_add)
	private TextView userbuild;
	@BindID(id=R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	
	
	/**
	 * Blocking progress dialog used only around the first page load; initData makes touches
	 * outside it not dismiss it.
	 */
	private Dialog dialog;
	
	/**
	 * Page-one response, written by the first load and by pull refresh; item clicks read row ids
	 * from it.
	 */
	private BBKRepairList repairList;
	/**
	 * Response for the latest load-more page, kept apart so that appended pages never overwrite
	 * repairList.
	 */
	private BBKRepairList repairList_temp;
	
	/**
	 * Page size sent to the service; the end-of-list checks compare against the literal 20, so the
	 * two agree only while this stays 20.
	 */
	private int countPerPages = 20;
	/**
	 * 1-based page index; load-more increments it before fetching, and a successful refresh resets
	 * it to 1.
	 */
	private int pageNumbers = 1;
	/**
	 * Created from the first non-empty page, by either the first load or a refresh; later pages
	 * are appended to its resultsList.
	 */
	private RepairsListViewAdapter adapter = null;

	@Override
	public int initLayoutView() {
		return R.layout.activity_repairslist;
	}

	@Override
	public void initData() {
		dialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
		dialog.setCanceledOnTouchOutside(false);
		head_title.setText("报修单");
		
		initUserinfo();
		// initUserinfo runs before getData, and getData relies on the dialog built above.
		getData();
	}
	
	private void initUserinfo() {
		AppContext app=(AppContext) AppContext.getInstance();
		username.setText(app.user.regUserName+"("+app.user.mobileNo+")");
		userbuild.setText(app.userHouse.cellName+" "+app.userHouse.buildingName+" "+app.userHouse.numberName);
		
		// The avatar is requested only when a photo path is set, with "_200" appended to that path
		// as it stands.
		if (!ZDevStringUtils.isEmpty(app.user.photoFull)) {
			ZImgLoaders.with(this).prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(app.user.photoFull + "_200").into(head_img).start();
		}
	}

	/**加载报修单数据*/
	private void getData() {
		dialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				dialog.dismiss();
				// A "0000" state with rows builds the adapter only if none exists yet, so an
				// adapter already built by a refresh is left alone; fewer than 20 rows means no
				// further page, e.g. 13 rows shows the end marker at once.
				if (repairList != null && repairList.header.state.equals("0000") && repairList.data.resultsList.size() > 0) {
					if (adapter == null) {
						adapter = new RepairsListViewAdapter(RepairsListActivity.this, repairList.data.resultsList);
						repairs_list.setAdapter(adapter);
						if (repairList.data.resultsList.size() < 20) {
							repairs_list.finishedLoad("已显示全部");
						}
					}
				} else if (repairList != null && repairList.header.state.equals("0000") && repairList.data.resultsList.size() == 0) {
					// Success with zero rows shows a hint; a null response after a network error
					// shows nothing here, because the exception already raised its own toast.
					NewDataToast.makeText(RepairsListActivity.this, "还没有您的报修单").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					BBKPropertyService bbkPropertyService = new BBKPropertyService();
					// Runs off the UI thread; on NetConnectErrorException repairList keeps its
					// previous value, which is null on the first load.
					repairList = bbkPropertyService.getRepairList(countPerPages, pageNumbers, app.user.regUserId, app.userHouse.cellId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		/**返回上级菜单*/
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**加载更多数据*/
		repairs_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			@Override
			public void doLoadMoreData(ZDevListView listView) {

				// Incremented before the fetch so that the request asks for the next page, e.g.
				// page 2 after the first 20 rows.
				pageNumbers++;
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int status) {
						// Rows are appended to the adapter's own list; a short page, or any null,
						// empty or non-"0000" response, ends paging with the end marker.
						if (repairList_temp != null && repairList_temp.header.state.equals("0000") && repairList_temp.data.resultsList.size() > 0) {
							adapter.resultsList.addAll(repairList_temp.data.resultsList);
							adapter.notifyDataSetChanged();
							if (repairList_temp.data.resultsList.size() < 20) {
								repairs_list.finishedLoad("已显示全部");
							}
						} else {
							repairs_list.finishedLoad("已显示全部");
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							AppContext app = (AppContext) AppContext.getInstance();
							BBKPropertyService bbkPropertyService = new BBKPropertyService();
							repairList_temp = bbkPropertyService.getRepairList(countPerPages, pageNumbers, app.user.regUserId, app.userHouse.cellId);
						} catch (NetConnectErrorException e) {
							// Cleared so the UI step cannot append the previous page's rows again
							// after a failed request.
							repairList_temp = null;
							e.showErrorToast();
						}

						return 0;
					}
				}.execute();
				
				
			}
		});
		
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			
			@Override
			public void onRefresh() {
				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int status) {
						// A failed request leaves repairList, the shown rows, as they were.
						if (status == FAIL) return;
						if (repairList != null && repairList.header.state.equals("0000") && repairList.data.resultsList.size() > 0) {
							NewDataToast.makeSuccessText(RepairsListActivity.this, "刷新成功").show();
							// Paging is rewound only on a successful refresh, so the next
							// load-more asks for page 2.
							pageNumbers = 1;
							if(adapter==null){
								adapter = new RepairsListViewAdapter(RepairsListActivity.this, repairList.data.resultsList);
								repairs_list.setAdapter(adapter);
								if (repairList.data.resultsList.size() < 20) {
									repairs_list.finishedLoad("已显示全部");
								}
							}else{
								// Replaces the adapter's list with the fresh page one instead of
								// appending to it.
								adapter.resultsList=repairList.data.resultsList;
								adapter.notifyDataSetChanged();
								if (repairList.data.resultsList.size() < 20) {
									repairs_list.finishedLoad("已显示全部");
								}
							}
							
						} else if (repairList != null) {
							 // Any response that isn't "0000" with rows lands here and shows the
							 // server's message, including a successful but empty page.
							 NewDataToast.makeText(RepairsListActivity.this,repairList.header.msg).show();
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							AppContext app = (AppContext) AppContext.getInstance();
							BBKPropertyService bbkPropertyService = new BBKPropertyService();
							// Asks for page 1 directly, so pageNumbers changes only after the
							// result succeeds.
							repairList = bbkPropertyService.getRepairList(countPerPages, 1, app.user.regUserId, app.userHouse.cellId);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							return FAIL;
						}
						return 0;
					}
				}.execute();
				
				// Runs as soon as the task is started, so the refresh indicator closes without
				// waiting for the result.
				pullRefreshView.finishRefresh();
			}
		});

		/**点击某个ITEM，跳转到详细*/
		repairs_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past repairList's row count do nothing; ids come from
				// repairList, which holds the page-one rows.
				if (position < repairList.data.resultsList.size()) {
					Intent intent = new Intent(RepairsListActivity.this, RepairsDetailActivity.class);
					intent.putExtra("repairWorkId", repairList.data.resultsList.get(position).repairWorkId);
					startActivity(intent);
				}
			}
		});
	}

}
