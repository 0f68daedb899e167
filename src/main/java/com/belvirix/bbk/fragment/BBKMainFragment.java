/*
 * Builds the home tab: an advertisement banner, the title of the latest property notice, and
 * buttons that open other screens. Banner slides follow a cache-then-network path under the cache
 * key "main" with their own position id. getWuyeInform fetches the notice once at start, and a
 * pull on the scroll view fetches it again and stops the refresh indicator when done. The field
 * infor is shared by these fetches and the notice row's click handler, so the row takes clicks
 * only after a notice arrives.
 */
package com.belvirix.bbk.fragment;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvirix.bbk.activity.BillActivity;
import com.belvirix.bbk.activity.BorrowGoodsActivity;
import com.belvirix.bbk.activity.ComplaintActivity;
import com.belvirix.bbk.activity.DepartmentActivity;
import com.belvirix.bbk.activity.EMSActivity;
import com.belvirix.bbk.activity.HousingTransactionsActivity;
import com.belvirix.bbk.activity.InformActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.RepairsActivity;
import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BBKInform;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKInformService;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshScrollView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;

import java.util.ArrayList;

public class BBKMainFragment extends ZDevFragment {

	@BindID(id = R.id.cell_phone)
	private Button cell_phone;

	@BindID(id = R.id.repairs_btn)
	private Button repairs_btn;

	@BindID(id = R.id.complaint_btn)
	private Button complaint_btn;

	@BindID(id = R.id.borrowGood_btn)
	private Button borrowGood_btn;

	@BindID(id = R.id.ems_btn)
	private Button ems_btn;

	@BindID(id = R.id.pullRefreshScrollView)
	private PullRefreshScrollView pullRefreshScrollView;

	@BindID(id = R.id.bill_btn)
	private Button bill_btn;

	@BindID(id = R.id.hous_btn)
	private Button hous_btn;

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@BindID(id = R.id.infor_text)
	private TextView infor_text;
	
	@BindID(id = R.id.inform_linear)
	public LinearLayout inform_linear;

	@BindID(id = R.id.inform_btn)
	public Button inform_btn;
	
	/**
	 * Advertisement position id for this tab; it differs from the life tab's id, and each tab caches
	 * its slides under its own key.
	 */
	private String mianAdvertisement = "1141788149430600";
 
	/**
	 * Filled first from the cache in initData, then overwritten by the background fetch; the
	 * foreground step reads whichever it holds.
	 */
	private Advertisement advertisement_data;

	/**
	 * Latest notice response, written by background tasks and read on the main thread by
	 * getWuyeInform, the refresh handler and the row click; null until a fetch returns.
	 */
	private BBKInform infor;

	private ArrayList<Advertisement.Data> advertisementList;

	private ActivitiesImgFlowAdapter adapter = null;

	ScrollView mScrollView;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_main;
	}

	@Override
	public void initData() {
		// The "main" key keeps these slides apart from the life tab's; a cached list shows at once
		// and the network result may replace it.
		advertisement_data = (Advertisement) ZDevCaches.get(getActivity(), "slideCache").getObject("main");
		if (advertisement_data != null && advertisement_data.data != null && advertisement_data.data.size() > 0) {
			advertisementList = advertisement_data.data;
			doSlide();
		}
		// Both loads start here as separate async tasks; neither waits for the other.
		LoadAdvertisement();
		getWuyeInform();
	}

	private void LoadAdvertisement() {
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {

				// Replaces the cache only on a state "0000" response that has slides, while the
				// fragment is still attached; otherwise the slides shown stay as they are.
				if (advertisement_data != null && advertisement_data.header.state.equals("0000") && advertisement_data.data.size() > 0
						&& getActivity() != null) {
					ZDevCaches slideCache = ZDevCaches.get(getActivity(), "slideCache");
					slideCache.remove("main");
					slideCache.put("main", advertisement_data);
					advertisementList = advertisement_data.data;
					doSlide();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKPropertyService propertyService = new BBKPropertyService();
					// On a NetConnectErrorException the toast shows and 0 is still returned, so
					// the foreground step runs with the earlier advertisement_data, possibly the
					// cached object.
					advertisement_data = propertyService.getAdvertisementList(appContext.userHouse.cellId, mianAdvertisement);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	/**
	 * The background step always returns 0, and the foreground step only ever turns clickability
	 * on, so a failed fetch leaves the row as it was: unclickable if no notice has loaded.
	 */
	public void getWuyeInform() {
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				// Any non-null infor must carry a header and data.resultsList; only the first
				// result's title is shown.
				if (infor != null && infor.header.state.equals("0000") && infor.data.resultsList.size() > 0) {
					inform_linear.setClickable(true);
					infor_text.setText(infor.data.resultsList.get(0).title);
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKInformService informService = new BBKInformService();
					// The pull-to-refresh handler makes the same getInformList(1, 1, cellId) call,
					// and only the first result is ever used.
					infor = informService.getInformList(1, 1, appContext.userHouse.cellId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();

	}


	@Override
	public void initViewListener() {
		// This button opens the notice list; the row below opens a single notice.
		inform_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InformActivity.class));
			}
		});

		cell_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DepartmentActivity.class));
			}
		});
		repairs_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), RepairsActivity.class));
			}
		});
		complaint_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ComplaintActivity.class));
			}
		});
		borrowGood_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BorrowGoodsActivity.class));
			}
		});
		ems_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), EMSActivity.class));
			}
		});
		inform_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), OnlineBuyActivity.class);
				// Passes a fixed heading text for the opened page.
				intent.putExtra("head_name", "物业通知");
				// The URL is the host plus the pushDetail path with the first notice's pushId as
				// query value; a pushId of "42" gives host +
				// "/app_api/app/pushDetail.htm?pushId=42".
				intent.putExtra("url", BLConstant.host + "/app_api/app/pushDetail.htm?pushId=" + infor.data.resultsList.get(0).pushId);
				startActivity(intent);
			}
		});
		// Kept unclickable until a notice has loaded, because its click handler reads the first
		// result of infor; set after the listener, which makes the row clickable.
		inform_linear.setClickable(false);
		hous_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), HousingTransactionsActivity.class));
			}
		});
		bill_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BillActivity.class));
			}

		});
		// A pull reloads only the notice; the banner slides are not fetched again.
		pullRefreshScrollView.setOnPullRefreshListener(new PullRefreshScrollView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int status) {
						// The success toast and new title appear only on a state "0000" response
						// with results; the row takes clicks only while infor holds a notice. A
						// failed request (FAIL) keeps the notice shown before and its row.
						if (status != FAIL && infor != null && infor.header.state.equals("0000") && infor.data.resultsList.size() > 0) {
							inform_linear.setClickable(true);
							NewDataToast.makeSuccessText(getActivity(), "刷新成功").show();
							infor_text.setText(infor.data.resultsList.get(0).title);
						} else if (status != FAIL) {
							inform_linear.setClickable(false);
						}
						// Called on every outcome, including FAIL, so the pull indicator always
						// stops.
						pullRefreshScrollView.finishRefresh();
					}

					@Override
					public int doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext.getInstance();
							BBKInformService informService = new BBKInformService();
							infor = informService.getInformList(1, 1, appContext.userHouse.cellId);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							// Unlike getWuyeInform's fixed 0, returning FAIL lets the foreground
							// step tell a network error from a server reply.
							return FAIL;
						}
						return 0;
					}
				}.execute();
			}
		});
	}

	/**
	 * Rebuilds the banner from advertisementList, which both callers fill with a non-empty list
	 * first. The side buffer and circle count equal the slide count: 2 slides on a 720-pixel
	 * screen give setCircleCount(720, 2), and since 2 > 1 the slides advance every 5000 ms.
	 */
	private void doSlide() {

		adapter = new ActivitiesImgFlowAdapter(getActivity(), advertisementList);
		main_viewflow.setAdapter(adapter);
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		// Needs an attached fragment; the network path checks getActivity() before calling
		// doSlide.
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
