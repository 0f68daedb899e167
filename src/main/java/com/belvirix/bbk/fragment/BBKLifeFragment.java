/*
 * Shows an advertisement slide banner above four buttons that each open another screen. initData
 * first shows any slides cached under the key "life" in the "slideCache" store, then
 * LoadAdvertisement fetches the list for the user's cell in the background. On the main thread, a
 * good response is stored under the same key and the banner is rebuilt through doSlide. The
 * background task writes advertisement_data, the foreground step reads it, and doSlide reads
 * advertisementList.
 */
package com.belvirix.bbk.fragment;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.belvirix.bbk.activity.CommActiveFlowActivity;
import com.belvirix.bbk.activity.LifeQueryActivity;
import com.belvirix.bbk.activity.OrderServiceActivity;
import com.belvirix.bbk.activity.SelectCateActivity;
import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;

import java.util.ArrayList;

public class BBKLifeFragment extends ZDevFragment {

	@BindID(id = R.id.life_query_btn)
	private Button life_query_btn;

	@BindID(id = R.id.convenience_btn)
	private Button convenience_btn;

	@BindID(id = R.id.comm_active_btn)
	private Button comm_active_btn;

	@BindID(id = R.id.wuye_inform)
	private Button wuye_inform;

	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	/**
	 * Advertisement position id sent along with the cell id; the main tab sends a different one.
	 */
	private String mianAdvertisement = "1141793407977800";

	private Advertisement advertisement_data;

	private ArrayList<Advertisement.Data> advertisementList;

	private ActivitiesImgFlowAdapter adapter = null;

	@Override
	public int initLayoutView() {
		return R.layout.life_head;
	}

	@Override
	public void initData() {
		// Cached slides come first so the banner fills before the network answers; the cast
		// assumes the "life" entry holds an Advertisement.
		advertisement_data = (Advertisement) ZDevCaches.get(getActivity(), "slideCache").getObject("life");
		if (advertisement_data != null && advertisement_data.data != null && advertisement_data.data.size() > 0) {
			advertisementList = advertisement_data.data;
			doSlide();
		}
		// Runs whether or not the cache had slides, so a cached banner is refreshed once the
		// response arrives.
		LoadAdvertisement();
	}

	private void LoadAdvertisement() {
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				// Only a response with state "0000" and at least one slide replaces the cache, so
				// a failed fetch keeps the old slides. A null header or data here would throw. A
				// fragment detached meanwhile has no activity and takes nothing.
				if (advertisement_data != null && advertisement_data.header.state.equals("0000") && advertisement_data.data.size() > 0
						&& getActivity() != null) {
					ZDevCaches slideCache = ZDevCaches.get(getActivity(), "slideCache");
					// Kept under its own key, apart from the main fragment's "main" slides.
					slideCache.remove("life");
					slideCache.put("life", advertisement_data);
					advertisementList = advertisement_data.data;
					doSlide();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKPropertyService propertyService = new BBKPropertyService();
					// Reads userHouse.cellId from the application context, so a null userHouse
					// throws here.
					advertisement_data = propertyService.getAdvertisementList(appContext.userHouse.cellId, mianAdvertisement);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		life_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LifeQueryActivity.class));
			}
		});
		convenience_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SelectCateActivity.class);
				// The category travels as the String "1", not an int, so it has to be read back as
				// a string extra.
				intent.putExtra("cate", "1");
				startActivity(intent);
			}
		});
		comm_active_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CommActiveFlowActivity.class));
			}
		});
		wuye_inform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), OrderServiceActivity.class));
			}
		});
	}

	/**
	 * Builds a new adapter on every call; both callers fill advertisementList with a non-empty
	 * list first. With 3 slides on a 1080-pixel-wide screen the indicator gets
	 * setCircleCount(1080, 3) and the timer starts, advancing every 5000 ms; a single slide gets
	 * no timer.
	 */
	private void doSlide() {

		adapter = new ActivitiesImgFlowAdapter(getActivity(), advertisementList);

		main_viewflow.setAdapter(adapter);
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		if (advertisementList.size() > 1) {
			main_viewflow.startAutoFlowTimer();
		}
	}

}
