/*
 * Shows a rotating banner of ads above a grid of commodity classes, and opens
 * BoutiqueGoodsActivity with the classId and className of a tapped class. initData first replays
 * any ad list cached in the "slideCache" store under "boutique", so the banner can appear before
 * the network answers. It then requests fresh ads and the first page of classes. A good ad reply
 * overwrites the cache entry and rebuilds the banner through doSlide. The class reply sets
 * boutiqueGroup, which the grid click handler later reads by position.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.adapter.BoutiqueGroupGridAdapter;
import com.belvirix.bbk.adapter.ShanXiActivitiesImgFlowAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BoutiqueGroup;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class BoutiqueActivity extends ZDevActivity{

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	/** 滑动广告条 */
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	/**
	 * Holds the ad bean read from the cache; it is only used to seed advertisementList when the
	 * cached list is non-empty.
	 */
	private Advertisement advertisement_data;//加载滑动广告的数据
	private ShanXiActivitiesImgFlowAdapter adadapter = null;//轮播广告的适配器
	/**
	 * The list the banner is currently built from; it is set from the cache or from a fresh ad
	 * reply, and doSlide reads it.
	 */
	private List<Advertisement.Data> advertisementList;//数据源
	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	/**
	 * 商品分类的数据结构
	 */
	private BoutiqueGroup boutiqueGroup;
	@BindID(id=R.id.alliance_gridView)
	private GridView alliance_gridView;
	private BoutiqueGroupGridAdapter adapter;
	private Dialog progressDialog;
	/**
	 * Sent as countPerPages, so one request asks for at most 20 classes.
	 */
	private String pageCount = "20";
	/**
	 * Sent as pageNumbers; nothing in this class changes it, so only page 1 is ever requested.
	 */
	private int currentPage = 1;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegroup;
	}

	@Override
	public void initData() {
		head_title.setText("商家集市");
		
		advertisement_data = (Advertisement) ZDevCaches.get(BoutiqueActivity.this, "slideCache").getObject("boutique");
		// All three checks must pass before doSlide runs, so the banner is never built from a
		// missing or empty list.
		if (advertisement_data != null && advertisement_data.data != null && advertisement_data.data.size() > 0){
			advertisementList = advertisement_data.data;
			doSlide();
		}
		// Called after the cache replay, so a successful reply replaces whatever banner the cache
		// produced.
		getLoadAd();
		
		getData();

	}
	private void getLoadAd() {
        AppContext app = (AppContext)AppContext.getInstance();
        ZHttpGetRequest request = ZRequestCreator.creatorGet(BoutiqueActivity.this, BLConstant.host + "/app_api/ad/findAdInfoList.htm");
        // cellId is sent only when the user has a house on record; without one the ad request
        // carries every other parameter except cellId.
        if (app.userHouse != null){
        	request.setValue("accessId", "YOUR_ACCESS_ID");
        	request.setValue("cellId", app.userHouse.cellId);
        	request.setValue("typeId", "1141857157067500");
        	request.setValue("timeCon", "1");
        	request.setSign("YOUR_SIGN_KEY");
		}else{
        	request.setValue("accessId", "YOUR_ACCESS_ID");
        	request.setValue("typeId", "1141857157067500");
        	request.setValue("timeCon", "1");
        	request.setSign("YOUR_SIGN_KEY");
		}
		request.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				Advertisement bean = ZDevBeanUtils.json2Bean(response,Advertisement.class);
				// Only a "0000" state with at least one ad replaces the banner and the cache; an
				// empty or failed reply leaves the cached banner as it was.
				if (bean != null && bean.header.state.equals("0000") && bean.data.size() > 0){
					ZDevCaches cache = ZDevCaches.get(BoutiqueActivity.this, "slideCache");
					// The old entry is removed before the new bean is stored under the same key,
					// so the next launch replays this reply.
					cache.remove("boutique");
					cache.put("boutique", bean);
					advertisementList = bean.data;
			        doSlide();
				}
			}
			
			@Override
			public void onFailure() {
			}
		});
	}
	/**
	 * 执行轮播广告操作
	 */
	private void doSlide() {
		// A new adapter is made on each call, so when both the cache and the network succeed, the
		// second call replaces the first banner.
		adadapter = new ShanXiActivitiesImgFlowAdapter(BoutiqueActivity.this,advertisementList);
		main_viewflow.setAdapter(adadapter);
		main_viewflow.setmSideBuffer(advertisementList.size());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The indicator is given the screen width in pixels and one circle per ad, e.g. 3 ads give
		// 3 circles.
		main_viewflowindic.setCircleCount(dm.widthPixels,advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// Advances every 5000 ms once the timer runs.
		main_viewflow.setTimeSpan(5000L);
		main_viewflow.setSelection(0);
		
		// With a single ad the timer is not started, so the banner stays still.
		if (advertisementList.size() > 1){
			main_viewflow.startAutoFlowTimer();
		}
	}
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes resultsList directly because the grid adapter was built
				// from that same list.
				BoutiqueGroup.Result result = boutiqueGroup.data.resultsList.get(position);
				Intent intent = new Intent(BoutiqueActivity.this,BoutiqueGoodsActivity.class);
				intent.putExtra("classId", result.classId);
				intent.putExtra("title", result.className);
				startActivity(intent);
			}
			
		});
	}
	public void onclickButton(View v) {
	}
	/**
	 * 拉取数据
	 */
	private void getData() {
		// The dialog is shown before the request and dismissed in both callbacks, so it never
		// outlives the reply.
		progressDialog = new DialogBuildUtils(BoutiqueActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		progressDialog.show();
		ZHttpGetRequest get = ZRequestCreator
				.creatorGet(BoutiqueActivity.this,
						BLConstant.host + "/app_api/commodity/findCommodityClassByPage.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", pageCount);
		get.setValue("pageNumbers", currentPage+"");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// The dialog is dismissed on every success before parsing; onFailure dismisses it
				// too.
				progressDialog.dismiss();
				if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
					boutiqueGroup = ZDevBeanUtils.json2Bean(response,BoutiqueGroup.class);
					if (boutiqueGroup != null) {
						if ("0000".equals(boutiqueGroup.header.state)) {
							// A successful reply with no records only shows a toast and leaves any
							// grid already shown untouched.
							if(boutiqueGroup.data.totalRecord==0){
								NewDataToast.makeText(BoutiqueActivity.this, "当前还没有记录").show();
							}else{
								// The first non-empty reply creates and attaches the adapter;
								// later replies swap its goodlist and notify it, keeping the same
								// adapter.
								if (adapter == null) {
									adapter = new BoutiqueGroupGridAdapter(BoutiqueActivity.this, boutiqueGroup.data.resultsList);
									alliance_gridView.setAdapter(adapter);
								}else {
									adapter.goodlist=boutiqueGroup.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							NewDataToast.makeText(BoutiqueActivity.this,boutiqueGroup.header.msg).show();
						}
					} else {
						NewDataToast.makeErrorText(BoutiqueActivity.this,"加载失败").show();
					}
				} else {
					NewDataToast.makeErrorText(BoutiqueActivity.this,"加载失败").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(BoutiqueActivity.this,"加载失败").show();
			}
		});
	}

}
