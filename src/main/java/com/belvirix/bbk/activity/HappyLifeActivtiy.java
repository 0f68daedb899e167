/*
 * Shows a paged list of publications with an advertisement slider as its list header. On start,
 * initData shows any cached ads at once, then fetches fresh ads and page 1 of the list in
 * parallel. Each ZDevAsyncExecutor fills a field (advertisement_data or happyLife) in
 * doBackgroundTask and reads it back in doForegroundTask, which branches on the OK or FAIL it
 * returned. The page field is shared by the first load, pull-to-refresh and load-more: it always
 * holds the next page to request. Tapping a row opens HappyLifeDetailActivity with the row's
 * publicationId.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.adapter.HappyLifeAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BBKHappyLife;
import com.belvirix.bbk.net.service.BBKHappyService;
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
 * 悦生活
 * */
public class HappyLifeActivtiy extends ZDevActivity {
	
	//头部返回view
	@BindID(id=R.id.head_return)
	private Button head_return;
	
	//头部文本view
	@BindID(id=R.id.head_title)
	private TextView head_title;
	
	//悦生活列表view
	@BindID(id=R.id.list_life)
	private ZDevListView list_life;
	
	//下拉刷新view
	@BindID(id=R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	
	/**
	 * Shown only around the first load; refresh and load-more rely on their own view indicators
	 * instead.
	 */
	private Dialog progressDialog;
	
	//悦生活适配器
	private HappyLifeAdapter adapter;
	
	//悦生活数据
	private BBKHappyLife happyLife;
	
	//每页多少条
	private int page_count = 20;
	
	//当前页数
	private int page = 1;
	
	/**
	 * The slider and its dot indicator live inside contentView, which is inflated separately and
	 * added as the list's header row.
	 */
	private ViewFlow main_viewflow;
	private CircleFlowIndicator main_viewflowindic;
	private LinearLayout contentView;
	/**
	 * Holds whichever ad list was shown last, from the cache or the network; doSlide reads it.
	 */
	private ArrayList<Advertisement.Data> advertisementList;
	/**
	 * Written by the cache read in initData, then overwritten by the network result in
	 * LoadAdvertisement.
	 */
	private Advertisement advertisement_data;
	private ActivitiesImgFlowAdapter adapters;
	
	//广告位ID
	private String mianAdvertisement = "1141895702711700";
	@Override
	public int initLayoutView() {
		return R.layout.activity_happylife;
	}

	@Override
	public void initData() {
		head_title.setText("悦报刊");
		//初始化加载动画
		progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		progressDialog.setCanceledOnTouchOutside(false);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because addHeaderView attaches it; from here on list positions
		// are shifted by one for this header.
		contentView = (LinearLayout) inflater.inflate(R.layout.advertisement, null);
		main_viewflow = (ViewFlow) contentView.findViewById(R.id.main_viewflow);
		main_viewflowindic = (CircleFlowIndicator) contentView.findViewById(R.id.main_viewflowindic);
		list_life.addHeaderView(contentView);

        //得到缓存
		ZDevCaches cache = ZDevCaches.get(HappyLifeActivtiy.this, "slideCache");
		// Cached ads are displayed before the network reply, so the slider is not empty while
		// loading; doSlide may then run a second time with fresh data.
		advertisement_data = (Advertisement) cache.getObject("happy");
		//缓存中有广告时先显示
		if (advertisement_data != null) {
			if (advertisement_data.data != null
					&& advertisement_data.data.size() > 0) {
				advertisementList = advertisement_data.data;
				doSlide();
			}
		}
		//加载广告
		LoadAdvertisement();
		//加载数据
		loadData();
	}
	
	private void LoadAdvertisement() {
		new ZDevAsyncExecutor() {
			// Stays null when the user has no house, and null is then passed as the cell id.
			private String cellid;
			@Override
			public void doForegroundTask(int status) {
				if (advertisement_data != null) {
					// Only a reply with state "0000" and at least one ad replaces the cache entry
					// and the slider; otherwise the cached ads stay on screen.
					if (advertisement_data.header.state.equals("0000")) {
						if (advertisement_data.data.size() > 0) {
							// 更新缓存
							ZDevCaches cache = ZDevCaches
									.get(HappyLifeActivtiy.this, "slideCache");
							// The old "happy" entry is removed before the new one is put, so the
							// next start shows these ads.
							cache.remove("happy");
							cache.put("happy",
									advertisement_data);
							// 添加广告
							advertisementList = advertisement_data.data;
							doSlide();
						}
					}
				}
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKPropertyService propertyService = new BBKPropertyService();
					if (appContext.userHouse != null) {
						cellid = appContext.userHouse.cellId;
					}
					// On a network error advertisement_data keeps its cached value, and the
					// foreground step then re-saves and redisplays the cached ads.
					advertisement_data = propertyService
							.getAdvertisementList(cellid,
									mianAdvertisement);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}

				// The status is ignored; the foreground step decides only from advertisement_data.
				return 0;
			}
		}.execute();
	}
	/**
	 * 加载悦生活数据
	 * */
	private void loadData(){
		// Dismissed in doForegroundTask on both success and failure.
		progressDialog.show();
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				progressDialog.dismiss();
				NewDataToast.makeSuccessText(HappyLifeActivtiy.this, "获取成功").show();
				if(status == OK){
					// Builds a new adapter over the page-1 list; refresh and load-more later
					// mutate adapter.lifeList, so they depend on this having succeeded.
					adapter = new HappyLifeAdapter(HappyLifeActivtiy.this,happyLife.data.resultsList);
					list_life.setAdapter(adapter);
					pullRefreshView.setVisibility(View.VISIBLE);
					// Example with totalPage 3: page 1 loads and page becomes 2. Load-more then
					// fetches page 2 and page becomes 3. It fetches page 3, sees page >= 3, marks
					// the list finished, and page becomes 4.
					if ( page >= happyLife.data.totalPage) {
						list_life.finishedLoad("已加载全部");
					} else {
						page++;
					}
				}else {
					NewDataToast.makeText(HappyLifeActivtiy.this, "加载失败").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKHappyService service = new BBKHappyService();
					// Reads the shared page field, which is still the requested page because it is
					// only advanced in the foreground step.
					happyLife = service.getHappyList(page_count, page);
					if(happyLife != null && "0000".equals(happyLife.header.state)){
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
					return FAIL;
				}
				return FAIL;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		//头部返回按钮事件
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//直接返回操作
				finish();
			}
		});
		//下拉刷新事件
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				//从第一页开始刷新
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int status) {
						if(status == OK){
							// Set once page 1 is back, so a failed refresh keeps the page reached.
							page = 1;
							// Replaces the adapter's list rather than appending, dropping any
							// pages loaded by load-more.
							adapter.lifeList = happyLife.data.resultsList;
							adapter.notifyDataSetChanged();
							if ( page >= happyLife.data.totalPage) {
								list_life.finishedLoad("已加载全部");
							} 
							page++;
							pullRefreshView.finishRefresh();
						}else {
							NewDataToast.makeText(HappyLifeActivtiy.this, "刷新失败").show();
							pullRefreshView.finishRefresh();
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							BBKHappyService service = new BBKHappyService();
							// Requests page 1 directly instead of using page, so a refresh does
							// not disturb paging until it succeeds.
							happyLife = service.getHappyList(page_count, 1);
							if(happyLife != null && "0000".equals(happyLife.header.state)){
								return OK;
							}
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							return FAIL;
						}
						return FAIL;
					}
				}.execute();
			}
		});
		
		//加载更多事件
		list_life.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			
			@Override
			public void doLoadMoreData(ZDevListView listView) {
				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int status) {
						if(status == OK){
							// Appends the fetched page to the adapter's existing list; this needs
							// the adapter created by loadData.
							adapter.lifeList.addAll(happyLife.data.resultsList);
							adapter.notifyDataSetChanged();
							if ( page >= happyLife.data.totalPage) {
								list_life.finishedLoad("已加载全部");
							}
							page++;
						}else {
							NewDataToast.makeText(HappyLifeActivtiy.this, "加载失败").show();
						}
						// Called on success and failure alike, so that load-more can be triggered
						// again.
						list_life.continueListener();
					}

					@Override
					public int doBackgroundTask() {
						try {
							BBKHappyService service = new BBKHappyService();
							// Requests the current page; page is advanced only after a successful
							// reply, so a failed load retries the same page.
							happyLife = service.getHappyList(page_count, page);
							if(happyLife != null && "0000".equals(happyLife.header.state)){
								return OK;
							}
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							return FAIL;
						}
						return FAIL;
					}
				}.execute();
			}
		});
		
		//每一条悦生活详情
		list_life.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Neither the loading footer nor the ad header is a data row.
				if(view == list_life.footerView || view == contentView){
					return;
				}
				//获取当前点击对象
				BBKHappyLife.HappyLife mHappyLife = adapter.lifeList.get(position - 1);
				Intent intent = new Intent(HappyLifeActivtiy.this, HappyLifeDetailActivity.class);
				intent.putExtra("id", mHappyLife.publicationId);
				startActivity(intent);
			}
		});
		
	}
	
	private void doSlide() {
		
		adapters = new ActivitiesImgFlowAdapter(HappyLifeActivtiy.this,
				advertisementList);
		main_viewflow.setAdapter(adapters);
		// The side buffer is set to the ad count, so every ad view is kept.
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int circleCount = advertisementList.size();
		// The indicator receives the screen width in pixels and draws one circle per ad.
		main_viewflowindic.setCircleCount(width, circleCount);
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// With a single ad there is nothing to cycle through, so the timer is not started; the
		// switch interval of 5000 is set regardless.
		if (advertisementList.size() > 1) {
			main_viewflow.startAutoFlowTimer();
		}
	}

}
