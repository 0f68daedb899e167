/*
 * Builds the home screen: a sideways row of shortcuts that open feature screens by position, a
 * rotating advertisement carousel, three image buttons, and a one-line latest property notice.
 * initData sets up the shortcut adapter and shows any cached advertisements at once. It then asks
 * the server for fresh advertisements and for the latest notice. A successful advertisement
 * response replaces the cache entry and rebuilds the carousel through doSlide. The notice is
 * fetched by a background task into the infor field, which both the foreground update and the
 * notice-row click read.
 */
package com.belvirix.bbk.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.activity.BillActivity;
import com.belvirix.bbk.activity.BorrowGoodsActivity;
import com.belvirix.bbk.activity.BoutiqueActivity2;
import com.belvirix.bbk.activity.CommActiveFlowActivity;
import com.belvirix.bbk.activity.ComplaintActivity;
import com.belvirix.bbk.activity.DepartmentActivity;
import com.belvirix.bbk.activity.HousingTransactionsActivity;
import com.belvirix.bbk.activity.InformActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.activity.PassActivity;
import com.belvirix.bbk.activity.RepairsActivity;
import com.belvirix.bbk.activity.SignInActivity;
import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.adapter.MainOprationAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BBKInform;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKInformService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.ZDevBeanUtils;

import java.util.List;

public class MainFragment extends ZDevFragment {

	@BindID(id = R.id.recycler_horizontal)
	private RecyclerView recycler_horizontal;

	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;

	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;

	@BindID(id = R.id.huodong)
	private ImageButton huodong;

	@BindID(id = R.id.kuaisong)
	private ImageButton kuaisong;

	@BindID(id = R.id.jifen)
	private ImageButton jifen;

	@BindID(id = R.id.inform_linear)
	public LinearLayout inform_linear;

	@BindID(id = R.id.infor_text)
	private TextView infor_text;

	private MainOprationAdapter oprationAdapter;

	private ActivitiesImgFlowAdapter adapter;

	/**
	 * The pages the carousel currently shows, taken either from the cache or from the latest
	 * successful response; doSlide reads it.
	 */
	private List<Advertisement.Data> advertisementList;

	private Advertisement advertisement_data;

	/**
	 * Latest notice response, assigned inside doBackgroundTask and read by doForegroundTask and
	 * the notice-row click; it stays null until a fetch returns a parsed result.
	 */
	private BBKInform infor;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_main_1;
	}

	@Override
	public void initData() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		// Horizontal orientation makes the shortcut row scroll sideways instead of stacking.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		recycler_horizontal.setLayoutManager(linearLayoutManager);

		// 设置适配器
		oprationAdapter = new MainOprationAdapter(getActivity());
		recycler_horizontal.setAdapter(oprationAdapter);

		oprationAdapter.setOnItemClickLitener(new MainOprationAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {

				// Each position from 0 to 7 opens one screen, so these checks must follow the
				// adapter's item order; a position outside that range starts nothing.
				if (position == 0) {
					startActivity(new Intent(getActivity(), InformActivity.class));
				}
				if (position == 1) {
					startActivity(new Intent(getActivity(), RepairsActivity.class));
				}
				if (position == 2) {
					startActivity(new Intent(getActivity(), BillActivity.class));
				}
				if (position == 3) {
					startActivity(new Intent(getActivity(), DepartmentActivity.class));
				}
				if (position == 4) {
					startActivity(new Intent(getActivity(), ComplaintActivity.class));
				}
				if (position == 5) {
					startActivity(new Intent(getActivity(), HousingTransactionsActivity.class));
				}
				if (position == 6) {
					startActivity(new Intent(getActivity(), BorrowGoodsActivity.class));
				}
				if (position == 7) {
					startActivity(new Intent(getActivity(), PassActivity.class));
				}
			}
		});

		// Reads the same "slideCache"/"main" entry that getData writes, so the last successful
		// advertisement list appears before any network reply.
		advertisement_data = (Advertisement) ZDevCaches.get(getActivity(), "slideCache").getObject("main");

		if (advertisement_data != null) {// 如果缓存不为空，就调用缓存中数据
			// A null or empty list skips doSlide, leaving the carousel unset until getData
			// succeeds.
			if (advertisement_data.data != null && advertisement_data.data.size() > 0) {
				advertisementList = advertisement_data.data;
				doSlide();
			}
		}
		// Runs even after the cache was shown; a successful reply then rebuilds the carousel a
		// second time with the newer list.
		getData();// 获取当前广告数据
		getWuyeInform();
	}

	// 获取最新的物业通知
	public void getWuyeInform() {

		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				// The row changes only when the response parsed, its state is "0000" and it holds
				// at least one result; otherwise it keeps its layout text and clickability.
				if (infor != null) {
					if (infor.header.state.equals("0000")) {
						if (infor.data.resultsList.size() > 0) {
							inform_linear.setClickable(true);
							// Only the first result is shown, the same item whose pushId the
							// notice-row click opens.
							infor_text.setText(infor.data.resultsList.get(0).title);
						}
					}
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKInformService informService = new BBKInformService();
					infor = informService.getInformList(1, 1, appContext.userHouse.cellId);
				} catch (NetConnectErrorException e) {
					// On a network error infor keeps its earlier value (null on the first call),
					// so the foreground step leaves the row unchanged.
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	private void getData() {
		AppContext appContext = (AppContext) AppContext.getInstance();

		ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(getActivity(),
				BLConstant.httpPrefix + "ad/findAdInfoList.htm");
		getRequest.setValue("accessId", "YOUR_ACCESS_ID");
		getRequest.setValue("cellId", appContext.userHouse.cellId);
		getRequest.setValue("typeId", "1141788149430600");
		getRequest.setValue("timeCon", "1");

		// Called after every setValue, so all four parameters are in place when the request is
		// signed.
		getRequest.setSign("YOUR_APP_KEY");
		getRequest.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String data) {
				Log.i("TAG", data);

				Advertisement ad = ZDevBeanUtils.json2Bean(data, Advertisement.class);
				// 已离开页面(getActivity()为空)时不再用这次的结果
				if (ad != null && getActivity() != null) {
					if (ad.header.state.equals("0000")) {
						ZDevCaches caches = ZDevCaches.get(getActivity(), "slideCache");
						// The old entry is removed before the new one is put, so the cache holds
						// only the latest successful response.
						caches.remove("main");

						caches.put("main", ad);

						advertisementList = ad.data;

						doSlide();
					}
				}
			}

			// Failures are ignored, so the carousel keeps whatever the cache supplied.
			@Override
			public void onFailure() {
			}
		});

	}

	@Override
	public void initViewListener() {
		huodong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CommActiveFlowActivity.class));

			}
		});

		kuaisong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BoutiqueActivity2.class));
			}
		});

		jifen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppContext appContext = (AppContext) AppContext.getInstance();
				Intent integral_Intent = new Intent(getActivity(), SignInActivity.class);
				integral_Intent.putExtra("head_name", "积分兑换");
				// The exchange page is opened with the signed-in user's regUserId appended to its
				// query string.
				integral_Intent.putExtra("url",
						BLConstant.httpPrefix + "app/lottery.htm?accessId=YOUR_ACCESS_ID&userId="
								+ appContext.user.regUserId);
				startActivity(integral_Intent);

			}
		});
		
		inform_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 通知尚未加载时不响应点击
				if (infor == null || infor.data == null || infor.data.resultsList == null
						|| infor.data.resultsList.size() == 0) {
					return;
				}
				Intent i = new Intent(getActivity(), OnlineBuyActivity.class);
				i.putExtra("head_name", "物业通知");
				// Builds the detail URL from the first result's pushId, the same notice whose
				// title initData's fetch put into infor_text.
				i.putExtra("url", BLConstant.httpPrefix + "app/pushDetail.htm?pushId=" + infor.data.resultsList.get(0).pushId);
				startActivity(i);
			}
		});
	}

	/*
	 * 滚动广告轮播
	 */
	private void doSlide() {

		// Each call makes a new adapter over the current list, replacing whatever the carousel
		// showed before.
		adapter = new ActivitiesImgFlowAdapter(getActivity(), advertisementList);
		main_viewflow.setAdapter(adapter);
		// The side buffer is set to the number of advertisements.
		main_viewflow.setmSideBuffer(advertisementList.size());

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The indicator gets the screen width in pixels and one circle per advertisement.
		main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// With only one advertisement the timer is not started, so a single page stays still.
		if (advertisementList.size() > 1)
			main_viewflow.startAutoFlowTimer(); // 启动自动播放
	}

}
