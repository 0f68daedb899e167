/*
 * Shows property notices for the user's cell under an auto-scrolling image banner. initData first
 * shows banner images cached under slideCache, then LoadAdvertisement fetches fresh ones and
 * re-caches them, while getDATA loads the first 20 notices. Pull-to-refresh fetches page 1 again
 * and swaps it in only when its first pushId differs. Load-more appends page page + 1 and advances
 * page after a full page. Row clicks open a notice's detail page in OnlineBuyActivity, and the
 * header button offers to call the cell's phone number.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.adapter.InformListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BBKInform;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKInformService;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

import java.util.ArrayList;

/**
 * 物业通知
 * 
 */
public class InformActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_retrun;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	@BindID(id = R.id.activity_list)
	private ZDevListView inform_listView;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	
	/**
	 * First read from the cache, then replaced by the network result. On a network error it keeps
	 * the cached value, so LoadAdvertisement's foreground step saves and shows that cached banner
	 * again.
	 */
	private Advertisement advertisement_data; // 通知图片Data
	private ArrayList<Advertisement.Data> advertisementList;// 图片集合
	private ActivitiesImgFlowAdapter adapters = null; // 图片适配器

	private Dialog progressDialog;

	private InformListViewAdapter listViewAdapter = null; 
	/**
	 * First page of notices plus every page appended to it; item clicks and load-more both read
	 * it.
	 */
	private BBKInform infor;
	/**
	 * Latest refresh result, set to null on a network error so an earlier result is not applied
	 * again.
	 */
	private BBKInform pullRefreshinfor;
	/**
	 * Latest load-more result, null after a network error.
	 */
	private BBKInform tempinfor;

	// 最后已加载的页码
	private int page = 1;
	
	private String mianAdvertisement="1141856653531200"; //广告信息CODE

	@Override
	public int initLayoutView() {

		return R.layout.activity_inform;
	}

	@Override
	public void initData() {
		head_title.setText("物业通知");
		progressDialog = new DialogBuildUtils(InformActivity.this,
				DialogBuildUtils.DialogStyle.ProgressDialog)
				.setMessage("正在加载").create();
		progressDialog.setCanceledOnTouchOutside(false);
		
		// 得到轮播图片数据
		advertisement_data = (Advertisement)ZDevCaches.get(InformActivity.this, "slideCache").getObject("infor");
		// The null and size checks skip the banner when nothing usable is cached.
		if(advertisement_data!=null&&advertisement_data.data.size()>0){
			advertisementList = advertisement_data.data;
			// 加载轮播图片数据
			doSlide();
		}
		LoadAdvertisement();
		getDATA();
	}
	
	// 加载广告信息
		private void LoadAdvertisement() {
			new ZDevAsyncExecutor() {
				@Override
				public void doForegroundTask(int what) {
					// Only a success with at least one image rewrites the cache and rebuilds the
					// slide; an empty or failed response keeps whatever banner is shown.
					if (advertisement_data != null
							&& advertisement_data.header.state.equals("0000")
							&& advertisement_data.data.size() > 0) {
						ZDevCaches zDevCaches = ZDevCaches.get(InformActivity.this, "slideCache"); //删除缓存
						zDevCaches.remove("infor");
						zDevCaches.put("infor", advertisement_data); // 保存缓存
						zDevCaches.close();
						advertisementList = advertisement_data.data;
						// 加载轮播图片数据
						doSlide();
					}
				}

				@Override
				public int doBackgroundTask() {
					try {
						AppContext appContext = ((AppContext) AppContext
								.getInstance());
						BBKPropertyService propertyService = new BBKPropertyService();
						// Uses the current house's cellId together with the fixed advertisement
						// code in mianAdvertisement.
						advertisement_data = propertyService.getAdvertisementList(appContext.userHouse.cellId, mianAdvertisement);
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
					}
					return 0;
				}

			}.execute();
		}

		// 轮波图片
		private void doSlide() {
			// Builds a fresh adapter on each call, so a second call replaces the banner shown from
			// the cache. The side buffer and the indicator's circle count both follow the image
			// count.
			adapters = new ActivitiesImgFlowAdapter(InformActivity.this,
					advertisementList);
			
			main_viewflow.setAdapter(adapters);
			main_viewflow.setmSideBuffer(advertisementList.size());

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			main_viewflowindic.setCircleCount(dm.widthPixels,
					advertisementList.size());
			main_viewflow.setFlowIndicator(main_viewflowindic);
			main_viewflow.setTimeSpan(5000);
			main_viewflow.setSelection(0);
			// Auto-flow with the 5000 ms span starts only when there are at least two images.
			if (advertisementList.size() > 1)
				main_viewflow.startAutoFlowTimer();
		}


	/**
	 * Loads page 1 of notices, 20 per page, for the current cell. The adapter is created and the
	 * refresh view made visible only while listViewAdapter is still null. A failure, or a success
	 * with no rows, shows the not-found toast.
	 */
	private void getDATA() {
		// 查询infor信息
		progressDialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int arg0) {
				progressDialog.dismiss();
				if (infor != null && infor.header.state.equals("0000")
						&& infor.data.resultsList.size() > 0) {
					if (listViewAdapter == null) {
						listViewAdapter = new InformListViewAdapter(InformActivity.this, infor.data.resultsList);
						inform_listView.setAdapter(listViewAdapter);
						pullRefreshView.setVisibility(View.VISIBLE);
						// A first page shorter than 20 rows marks the list finished at once.
						if(infor.data.resultsList.size()<20){
							inform_listView.finishedLoad("已显示全部");
						}
					}
				} else {
					NewDataToast.makeErrorText(InformActivity.this, "没有找到通知")
							.show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext app = ((AppContext) AppContext.getInstance());
					BBKInformService informService = new BBKInformService();
					Log.i("TAG", app.userHouse.cellId);
					// Always asks for page 1; page is not read here.
					infor = informService.getInformList(20, 1, app.userHouse.cellId);

				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		head_retrun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InformActivity.this.finish();
			}
		});

		// 刷新点击事件
		pullRefreshView
				.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
					@Override
					public void onRefresh() {
						new ZDevAsyncExecutor() {
							@Override
							public void doForegroundTask(int what) {
								pullRefreshView.finishRefresh();
								if (pullRefreshinfor != null
										&& pullRefreshinfor.header.state
												.equals("0000")
										&& pullRefreshinfor.data.resultsList
												.size() > 0) {
									// Compares the first pushId of the new page with the current
									// first row. A match means nothing new, and the shown list,
									// pages already appended included, is kept.
									if (!pullRefreshinfor.data.resultsList
											.get(0).pushId
											.equals(infor.data.resultsList
													.get(0).pushId)) {
										// The new first page replaces the shown rows, the rows that
										// clicks read and the page that load-more goes on from.
										infor = pullRefreshinfor;
										page = 1;
										listViewAdapter.resultsList = pullRefreshinfor.data.resultsList;
										listViewAdapter.notifyDataSetChanged();
										NewDataToast.makeText(
												InformActivity.this, "刷新成功")
												.show();
									} else {
										NewDataToast.makeText(
												InformActivity.this, "暂无更新")
												.show();
									}

								}
							}

							@Override
							public int doBackgroundTask() {
								try {
									AppContext app = ((AppContext) AppContext
											.getInstance());
									BBKInformService informService = new BBKInformService();
									pullRefreshinfor = informService.getInformList(20, 1,
											app.userHouse.cellId);
								} catch (NetConnectErrorException e) {
									pullRefreshinfor = null;
									e.showErrorToast();
								}
								return 0;
							}

						}.execute();
					}
				});

		inform_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Positions at or past the row count belong to the load-more footer and
						// are ignored.
						if (arg2 < infor.data.resultsList.size()) {
							Intent intent = new Intent(InformActivity.this,
									OnlineBuyActivity.class);
							intent.putExtra("head_name", "物业通知");
							intent.putExtra("url",BLConstant.httpPrefix + "app/pushDetail.htm?pushId="+infor.data.resultsList.get(arg2).pushId);
							startActivity(intent);
						}
					}
				});

		// 物业呼叫点击事件
		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext app = ((AppContext) AppContext.getInstance());
				isCellphone(app.userHouse.phone);

			}
		});

		inform_listView.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int what) {
						// On a full page of 20 rows page advances and continueListener is called;
						// a shorter page marks the end. E.g. with page at 1, page 2 is requested;
						// 20 rows arrive, page becomes 2 and the next request asks for 3. A failed
						// request changes nothing, so the same page is asked for again.
						if (tempinfor != null
								&& tempinfor.header.state.equals("0000")
								&& tempinfor.data.resultsList.size() > 0) {
							infor.data.resultsList
									.addAll(tempinfor.data.resultsList);
							listViewAdapter.resultsList = infor.data.resultsList;
							listViewAdapter.notifyDataSetChanged();
							if(tempinfor.data.resultsList.size()<20){
								inform_listView.finishedLoad("已显示全部");
							}else{
								page++;
								inform_listView.continueListener();
							}
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							AppContext app = ((AppContext) AppContext
									.getInstance());
							BBKInformService informService = new BBKInformService();
							// Requests the page after the last one shown.
							tempinfor = informService.getInformList(20, page + 1,
									app.userHouse.cellId);

						} catch (NetConnectErrorException e) {
							tempinfor = null;
							e.showErrorToast();
						}
						return 0;
					}

				}.execute();
			}
		});
	}

	/**
	 * Asks for confirmation before dialing. The left button starts an ACTION_CALL intent for
	 * "tel:" plus the number, which places the call directly and needs the CALL_PHONE permission;
	 * the right button has no listener.
	 */
	public void isCellphone(final String phoneNumber) {
		new DialogBuildUtils(InformActivity.this,
				DialogBuildUtils.DialogStyle.HintBtnDialog)
				.setTitle("提示:")
				.setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();
	}
}
