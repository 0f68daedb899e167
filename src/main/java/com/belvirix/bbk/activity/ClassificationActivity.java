/*
 * Shows shop type categories in a grid, with an advertisement slideshow above it. Ads are first
 * read from the "slideCache" cache under the key "boutique", so the slideshow can appear before
 * the network answers. getLoadAd then requests fresh ads, and a non-empty "0000" reply replaces
 * that cache entry and rebuilds the slideshow. getData separately loads the shop type list into
 * classification. The grid shows that list, and the click listener reads it by position to open
 * ClassGoodsActivity with the type's id and name.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.adapter.ClassGroupGridAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.Classification;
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

/**
 * @ClassName: ClassificationActivity
 * @Description: 分类表
 * 
 */
public class ClassificationActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;


	private Dialog progressDialog;
	private ClassGroupGridAdapter adapter; 

	private String pageCount = "20";
	private int currentPage = 1;

	private Classification classification;

	/**
	 * advertisementList is the list the slideshow currently shows, taken from the cache or from
	 * the latest network reply.
	 */
	private Advertisement advertisement_data;
	private List<Advertisement.Data> advertisementList;
	private ActivitiesImgFlowAdapter adadapter = null;

	@BindID ( id = R.id.viewFlowFrame)
	private FrameLayout viewFlowFrame;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegroup2;
	}

	@Override
	public void initData() {
		head_title.setText("商家集市");

		// The cached ads are shown only when the entry, its data list and at least one item exist;
		// otherwise the slideshow stays empty until a network reply arrives.
		advertisement_data = (Advertisement)ZDevCaches.get(ClassificationActivity.this,"slideCache").getObject("boutique");
		if(advertisement_data != null){
			if(advertisement_data.data != null){
				if(advertisement_data.data.size() >0){
					advertisementList = advertisement_data.data;				
					doSlide();
				}
			}
		}

		// Both requests start together and may finish in either order; each one updates only its
		// own views.
		getLoadAd();
		getData();


	}

	private void getLoadAd(){
		AppContext app = (AppContext)AppContext.getInstance();

		ZHttpGetRequest request =ZRequestCreator.creatorGet(this,
				BLConstant.httpPrefix + "ad/findAdInfoList.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		// Ads are filtered by the user's cell id from the application context, plus fixed typeId
		// and timeCon values.
		request.setValue("cellId", app.userHouse.cellId);
		request.setValue("typeId", "1141857157067500");
		request.setValue("timeCon", "1");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				Advertisement data = ZDevBeanUtils.json2Bean(response, Advertisement.class);

				if(data != null){
					if(data.header.state.equals("0000")){
						if(data.data.size() >0){
							ZDevCaches cache = ZDevCaches.get(ClassificationActivity.this,"slideCache");
							// Remove then put replaces the stored reply, so the next time this
							// screen opens it shows these ads from the cache.
							cache.remove("boutique");
							cache.put("boutique", data);
							advertisementList = data.data;
							doSlide();
						}
					}
				}
			}

			@Override
			public void onFailure() {
				// 加载失败时保留缓存中的广告
			}
		});
	}

	/**
	 * Each call builds a new adapter over advertisementList, so a network reply rebuilds a
	 * slideshow first built from the cache.
	 */
	private void doSlide(){
		adadapter = new ActivitiesImgFlowAdapter(ClassificationActivity.this, advertisementList);	

		main_viewflow.setAdapter(adadapter);

		// Side buffer and indicator use the list size; for 3 ads the indicator gets the screen
		// width in pixels and a count of 3.
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		main_viewflowindic.setCircleCount(dm.widthPixels,advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// The auto timer starts only when there are two or more ads, so a single ad stays still.
		if(advertisementList.size() > 1){
		main_viewflow.startAutoFlowTimer();
		}
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassificationActivity.this.finish();
			}
		});
		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes classification.data, the list the adapter last received; the
				// chosen type's id and name become ClassGoodsActivity's classId and title extras.
				Classification.Data clasdata = classification.data.get(position);

				Intent intent = new Intent(ClassificationActivity.this,
						ClassGoodsActivity.class);
				intent.putExtra("classId",clasdata.shopTypeId);
				intent.putExtra("title",clasdata.shopTypeName);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		progressDialog = new DialogBuildUtils(
				this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		progressDialog.show();
		ZHttpGetRequest request = ZRequestCreator
				.creatorGet(this,
						BLConstant.httpPrefix + "shop/findShopTypeList.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("classType", "0");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				// Dismissed before parsing so the dialog closes on every success branch.
				progressDialog.dismiss();
				if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {

					classification = ZDevBeanUtils.json2Bean(result,
							Classification.class);
					if (classification != null) {
						if ("0000".equals(classification.header.state)) {
							// The first reply creates and attaches the adapter; later replies swap
							// its goodlist and notify.
							if (adapter == null) {
								adapter = new ClassGroupGridAdapter(ClassificationActivity.this,classification.data);
								alliance_gridView.setAdapter(adapter);
							} else {
								adapter.goodlist = classification.data;
								adapter.notifyDataSetChanged();
							}
						} else {
							NewDataToast
							.makeText(
									ClassificationActivity.this,
									classification.header.msg).show();
						}
					} else {
						// Parse failure and a non-JSON reply both end in the same error toast.
						NewDataToast.makeErrorText(
								ClassificationActivity.this,
								"加载失败").show();
					}
				} else {
					NewDataToast.makeErrorText(
							ClassificationActivity.this,
							"加载失败").show();
				}

			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(
						ClassificationActivity.this,
						"加载失败").show();
			}
		});
	}

	public void onclickButton(View v) {}

}
