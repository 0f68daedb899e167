/*
 * Shows a banner of ads over a grid of commodity classes, with its own layout and header title,
 * and opens BoutiqueGoodsActivity for a tapped class. Banner data is shared with the "boutique"
 * entry in the "slideCache" store: initData shows any cached ads at once, then fetches fresh ones
 * that overwrite the cache and rebuild the banner. The class request runs next; its parsed reply
 * fills the grid and is kept in boutiqueGroup for the click handler.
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
import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.adapter.BoutiqueGroupGridAdapter;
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

public class BoutiqueActivity2 extends ZDevActivity{

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	/** 滑动广告条 */
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	/**
	 * The cached ad bean; it feeds advertisementList only when it holds at least one ad.
	 */
	private Advertisement advertisement_data;//加载滑动广告的数据
	private ActivitiesImgFlowAdapter adadapter = null;//轮播广告的适配器
	/**
	 * Current banner data, set from the cache or from a fresh ad reply, and read by doSlide.
	 */
	private List<Advertisement.Data> advertisementList;//数据源
	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	/**
	 * 商品集市的数据结构
	 */
	private BoutiqueGroup boutiqueGroup;
	@BindID(id=R.id.alliance_gridView)
	private GridView alliance_gridView;
	private BoutiqueGroupGridAdapter adapter;
	private Dialog progressDialog;
	/**
	 * Page size sent as countPerPages, so at most 20 classes come back per request.
	 */
	private String pageCount = "20";
	/**
	 * Page number sent as pageNumbers; it is never changed here, so page 1 is always loaded.
	 */
	private int currentPage = 1;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegroup2;
	}

	@Override
	public void initData() {
		
		head_title.setText("小区快送");
		
		advertisement_data = (Advertisement) ZDevCaches.get(BoutiqueActivity2.this, "slideCache").getObject("boutique");
		// Null and empty lists are skipped so doSlide only ever builds a banner with at least one
		// ad.
		if (advertisement_data != null && advertisement_data.data != null && advertisement_data.data.size() > 0){
			advertisementList = advertisement_data.data;
			doSlide();
		}
		// Runs after the cache replay, so fresh ads replace the cached banner when the reply is
		// good.
		getLoadAd();
		
		getData();

	}
	private void getLoadAd() {
        AppContext  app = (AppContext)AppContext.getInstance();
        
        ZHttpGetRequest request = ZRequestCreator.creatorGet(BoutiqueActivity2.this, BLConstant.host + "/app_api/ad/findAdInfoList.htm");
        request.setValue("accessId", "YOUR_ACCESS_ID");
        // The request always includes cellId, read from the user's house on the app instance.
        request.setValue("cellId", app.userHouse.cellId);
        request.setValue("typeId", "1141857157067500");
        request.setValue("timeCon", "1");
        request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String response) {
				Advertisement bean = ZDevBeanUtils.json2Bean(response,Advertisement.class);
				// Only a "0000" reply with a non-empty list is cached and shown; otherwise the
				// banner keeps whatever was shown before.
				if (bean != null && bean.header.state.equals("0000") && bean.data.size() > 0){
					ZDevCaches cache = ZDevCaches.get(BoutiqueActivity2.this, "slideCache");
					// Removing then putting under "boutique" makes this reply the one replayed on
					// the next launch.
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
		// doSlide builds a new adapter each time it is called, so a network refresh replaces the
		// banner built from the cache.
		adadapter = new ActivitiesImgFlowAdapter(BoutiqueActivity2.this,advertisementList);
		main_viewflow.setAdapter(adadapter);
		main_viewflow.setmSideBuffer(advertisementList.size());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One indicator circle per ad, laid out against the screen width in pixels.
		main_viewflowindic.setCircleCount(dm.widthPixels,advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// The banner advances every 5000 ms while the timer runs.
		main_viewflow.setTimeSpan(5000L);
		main_viewflow.setSelection(0);
		
		// The timer starts only when there are two or more ads to rotate between.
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
				// The tap position maps straight onto resultsList, the list the grid adapter was
				// built from.
				BoutiqueGroup.Result result = boutiqueGroup.data.resultsList.get(position);
				Intent intent = new Intent(BoutiqueActivity2.this,BoutiqueGoodsActivity.class);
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
		// Shown before the request; both callbacks dismiss it.
		progressDialog = new DialogBuildUtils(BoutiqueActivity2.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		progressDialog.show();
		ZHttpGetRequest get = ZRequestCreator
				.creatorGet(BoutiqueActivity2.this,
						BLConstant.host + "/app_api/commodity/findCommodityClassByPage.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", pageCount);
		get.setValue("pageNumbers", currentPage+"");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// Dismissed before parsing on every success, and on a failure.
				progressDialog.dismiss();
				if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
					boutiqueGroup = ZDevBeanUtils.json2Bean(response,BoutiqueGroup.class);
					if (boutiqueGroup != null) {
						if ("0000".equals(boutiqueGroup.header.state)) {
							// A reply with zero records only shows a toast; an existing grid keeps
							// its old rows.
							if(boutiqueGroup.data.totalRecord==0){
								NewDataToast.makeText(BoutiqueActivity2.this, "当前还没有记录").show();
							}else{
								// The adapter is created once; later replies replace its goodlist
								// and notify it rather than attaching a new adapter.
								if (adapter == null) {
									adapter = new BoutiqueGroupGridAdapter(BoutiqueActivity2.this, boutiqueGroup.data.resultsList);
									alliance_gridView.setAdapter(adapter);
								}else {
									adapter.goodlist=boutiqueGroup.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							NewDataToast.makeText(BoutiqueActivity2.this,boutiqueGroup.header.msg).show();
						}
					} else {
						NewDataToast.makeErrorText(BoutiqueActivity2.this,"加载失败").show();
					}
				} else {
					NewDataToast.makeErrorText(BoutiqueActivity2.this,"加载失败").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(BoutiqueActivity2.this,"加载失败").show();
			}
		});
	}

}
