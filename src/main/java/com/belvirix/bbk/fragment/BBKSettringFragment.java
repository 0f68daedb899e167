/*
 * Runs the settings screen: an advertisement slideshow, a push-notification switch, and rows for
 * logout, version check, profile edit, the about page and cache clearing. Slides are shown from
 * the "slideCache" cache first, then refreshed from the network in the background. A successful
 * response replaces the cached entry and rebuilds the slideshow through doSlide. The push switch
 * state is kept under "isClose" in the "setting" preferences, with 1 meaning on.
 */
package com.belvirix.bbk.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvirix.bbk.activity.LoginActivity;
import com.belvirix.bbk.activity.MyInforActivity;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.tencent.android.tpush.XGPushManager;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.MySlipSwitch;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevFileUtils;
import com.lanrilor.version.VersionManager;

import java.util.ArrayList;

public class BBKSettringFragment extends ZDevFragment {
	@BindID(id = R.id.my_complaint)
	private LinearLayout my_complaint;
	@BindID(id = R.id.chpassword_btn)
	private LinearLayout chpassword_btn;
	@BindID(id = R.id.guanyu_btn)
	private LinearLayout guanyu_btn;
	@BindID(id = R.id.clear_cache_ll)
	private LinearLayout clear_cache_ll;
	@BindID(id = R.id.logout_btn)
	private Button logout_btn;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	@BindID(id = R.id.main_myslipswitch)
	private MySlipSwitch slipswitch_MSL;

	private ActivitiesImgFlowAdapter adapters = null;

	private Advertisement advertisement_data;
	private ArrayList<Advertisement.Data> advertisementList;
	@BindID(id = R.id.ll_update)
	private LinearLayout ll_update;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_setting;
	}

	/**
	 * Fixed identifier passed with the housing cell ID to getAdvertisementList.
	 */
	private String mianAdvertisement = "1141857144700000";

	@Override
	public void initData() {

		// 先加载缓存
		advertisement_data = (Advertisement) ZDevCaches.get(getActivity(), "slideCache").getObject("setting");
		// Cached slides are shown at once only when the cached entry holds at least one item.
		if (advertisement_data != null && advertisement_data.data != null && advertisement_data.data.size() > 0) {
			advertisementList = advertisement_data.data;
			doSlide();
		}
		// 再通过网络加载
		LoadAdvertisement();

		// A missing preference defaults to 1, so the switch starts on until the user turns it off.
		int switchState = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("isClose", 1);
		Log.i("TAG", switchState + "");
		if (switchState == 1) {
			slipswitch_MSL.setSwitchState(true);
		} else {
			slipswitch_MSL.setSwitchState(false);
		}

	}

	private void LoadAdvertisement() {

		// The fetch runs in doBackgroundTask and stores its result in advertisement_data;
		// doForegroundTask then applies it.
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				// Requires state "0000", at least one item and a still-attached activity, since
				// both the cache and doSlide need getActivity().
				if (advertisement_data != null && advertisement_data.header.state.equals("0000")
						&& advertisement_data.data.size() > 0 && getActivity() != null) {

					ZDevCaches cache = ZDevCaches.get(getActivity(), "slideCache");
					// The old entry is removed before the new response is stored under the same
					// key.
					cache.remove("setting");
					cache.put("setting", advertisement_data);

					advertisementList = advertisement_data.data;
					doSlide();

				}

			}

			@Override
			public int doBackgroundTask() {

				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKPropertyService propertyService = new BBKPropertyService();
					advertisement_data = propertyService.getAdvertisementList(appContext.userHouse.cellId,
							mianAdvertisement);

				} catch (NetConnectErrorException e) {
					// Network errors are reported through the exception's own toast, and
					// advertisement_data is left as it was.
					e.showErrorToast();
				}

				return 0;
			}
		}.execute();

	}

	@Override
	public void initViewListener() {
		logout_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirmation dialog: the left button logs out when a user is present and opens
				// LoginActivity; the right button is given no listener.
				new DialogBuildUtils(getActivity(), DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("提示:").setMessage("是否注销?")
				      .setLeftButton("注销", new View.OnClickListener() {
				      	@Override
				      	public void onClick(View v) {
				      		AppContext context = (AppContext) AppContext.getInstance();
				      		if (context.user != null) {
				      			context.logout();
				      		}
				      		startActivity(new Intent(getActivity(), LoginActivity.class));
				      	}
				      })
				      .setRigthButton("取消", null)
				      .create()
				      .show();
			}
		});

		// Turning on registers with the XG push service and stores 1. Turning off unregisters,
		// warns that important messages will be missed, and stores 0.
		slipswitch_MSL.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					XGPushManager.registerPush(getActivity().getApplicationContext());
					SharedPreferences preferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
					preferences.edit().putInt("isClose", 1).commit();
				} else {
					XGPushManager.unregisterPush(getActivity().getApplicationContext());
					NewDataToast.makeText(getActivity(), "关闭后将收不到重要消息，请注意").show();
					SharedPreferences preferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
					preferences.edit().putInt("isClose", 0).commit();
				}
			}
		});
		// 检测版本
		ll_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VersionManager
						.with(getActivity())
						.checkVersion(
								BLConstant.httpPrefix + "sysUpdate/findSysUpdate.htm?accessId=YOUR_ACCESS_ID&sysType=1&sign=YOUR_SIGN", true);
			}
		});
		my_complaint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		chpassword_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the profile screen with request code 10000.
				startActivityForResult(new Intent(getActivity(), MyInforActivity.class), 10000);
			}
		});
		guanyu_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The about page is shown in OnlineBuyActivity, which receives its title and URL
				// as extras.
				Intent intent = new Intent(getActivity(), OnlineBuyActivity.class);
				intent.putExtra("head_name", "关于龙兴生活");
				intent.putExtra("url", BLConstant.httpPrefix + "app/about.htm");
				startActivity(intent);
			}
		});
		clear_cache_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes everything under the external cache directory off the UI thread. The
				// two-second sleep holds the progress dialog for at least that long before the
				// success toast appears.
				final Dialog progressDialog = new DialogBuildUtils(getActivity(),
						DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在清理").create();
				progressDialog.show();
				new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int status) {
						progressDialog.dismiss();
						NewDataToast.makeSuccessText(getActivity(), "已清理").show();
					}
					@Override
					public int doBackgroundTask() {
						ZDevFileUtils
								.delAllFile(getActivity().getExternalCacheDir().getAbsolutePath());
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return 0;
					}
				}.execute();
			}
		});

	}

	/**
	 * Builds a new adapter on each call and sets the side buffer and the dot count to the slide
	 * count. Slides rotate every 5000 ms, and auto-flow starts only with two or more slides, so a
	 * single slide stays still.
	 */
	private void doSlide() {

		// 设置广告数据
		adapters = new ActivitiesImgFlowAdapter(getActivity(), advertisementList);
		main_viewflow.setAdapter(adapters);
		main_viewflow.setmSideBuffer(advertisementList.size());

		// 设置圆点
		DisplayMetrics dm = new DisplayMetrics();
		// Screen width in pixels goes to the indicator along with the slide count.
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
