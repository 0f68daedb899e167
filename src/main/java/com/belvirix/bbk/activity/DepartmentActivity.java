/*
 * Shows property department phone numbers in a grid under an image carousel, and offers to call a
 * number when a grid cell is tapped. initData first shows any ads cached under the key depart in
 * the slideCache cache. It then starts two independent background loads: one refreshes and
 * re-caches the ads, the other fetches the departments. Each load writes its reply to a field in
 * doBackgroundTask and reads it back in doForegroundTask. doSlide rebuilds the carousel from
 * advertisementList whenever the cache or the network supplies a non-empty list.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.bbk.adapter.DepartmentGridViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.bbk.bean.BBKDepartment;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

import java.util.ArrayList;

/**
 * 物业部门电话
 */
public class DepartmentActivity extends ZDevActivity {

    @BindID(id = R.id.head_return)
    private Button head_return;

    @BindID(id = R.id.head_title)
    private TextView head_title;

    @BindID(id = R.id.content_view)
    private GridView content_view;

    // 轮播图片属性定义
    private Advertisement advertisement_data;
    /**
     * Ads currently shown in the carousel, taken from the cache or from a successful reply just
     * before doSlide reads it.
     */
    private ArrayList<Advertisement.Data> advertisementList;
    /**
     * Passed to getAdvertisementList together with the user's cell id to choose which ad list is
     * fetched.
     */
    private String mianAdvertisement = "1141857157067500";
    private ActivitiesImgFlowAdapter adapters = null;
    @BindID(id = R.id.main_viewflow)
    private ViewFlow main_viewflow;
    @BindID(id = R.id.main_viewflowindic)
    private CircleFlowIndicator main_viewflowindic;

    /**
     * Written on the background thread and read both when the grid adapter is built and in the
     * item click listener, which indexes data by grid position.
     */
    private BBKDepartment department;
    @BindID(id = R.id.show_progressBar)
    private LinearLayout show_progressBar;

    @Override
    public int initLayoutView() {
        return R.layout.activity_department;
    }

    @Override
    public void initData() {
        head_title.setText("物业呼叫");
        // Cached ads are shown at once so the carousel has content while the request runs; a
        // missing or empty entry skips doSlide.
        advertisement_data = (Advertisement) ZDevCaches.get(this, "slideCache").getObject("depart");
        if (advertisement_data != null && (advertisement_data.data) != null
                && advertisement_data.data.size() > 0) {
            advertisementList = advertisement_data.data;
            doSlide();
        }
        // Neither request waits for the other, so their foreground callbacks can run in either
        // order.
        LoadAdvertisement();
        getData();
    }
    // 加载轮播图片
    private void LoadAdvertisement() {
        new ZDevAsyncExecutor() {
            @Override
            public void doForegroundTask(int result) {

                // Only a reply with header state 0000 and at least one ad replaces the cache and
                // the carousel. If the request threw, advertisement_data still holds the object
                // read from the cache in initData, and this check runs against that object.
                if (advertisement_data != null && advertisement_data.header.state.equals("0000")
                        && (advertisement_data.data).size() > 0) {
                    ZDevCaches cache = ZDevCaches.get(DepartmentActivity.this, "slideCache");
                    // The depart entry is replaced with the fresh reply, which initData shows
                    // first on the next visit.
                    cache.remove("depart");
                    cache.put("depart", advertisement_data);
                    advertisementList = advertisement_data.data;
                    doSlide();
                }
            }

            @Override
            public int doBackgroundTask() {
                try {
                    AppContext appContext = (AppContext) AppContext.getInstance();
                    BBKPropertyService service = new BBKPropertyService();
                    // When NetConnectErrorException is thrown, this assignment is skipped and the
                    // field keeps its earlier value.
                    advertisement_data = service.getAdvertisementList(appContext.userHouse.cellId, mianAdvertisement);
                } catch (NetConnectErrorException e) {
                    e.showErrorToast();
                }

                return 0;
            }
        }.execute();

    }
    private void getData(){
    	new ZDevAsyncExecutor() {
			
			@Override
			public void doForegroundTask(int result) {
				// The progress bar is hidden whatever the outcome; an empty or failed reply leaves
				// the grid without an adapter.
				show_progressBar.setVisibility(View.GONE);
				if(department!=null&&department.header.state.equals("0000")&&department.data.size()>0){
					content_view.setAdapter(new DepartmentGridViewAdapter(DepartmentActivity.this,department.data));
				}
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					BBKPropertyService service=new BBKPropertyService();
					department=service.getWuyeDepartment();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
    }
    @Override
    public void initViewListener() {
        head_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, the same index the adapter uses into
				// department.data.
				showPhoneDialog(department.data.get(arg2).departmentPhone);
			}
		});
    }
    public void showPhoneDialog(final String phoneNumber) {
		new DialogBuildUtils(
				DepartmentActivity.this, DialogBuildUtils.DialogStyle.HintBtnDialog)
				.setTitle("提示:").setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// The call starts directly with the tel: URI, with no dialer screen in
						// between; the right button gets a null listener.
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();
	}
    /**
	 * 轮播
	 */
	private void doSlide() {

		adapters = new ActivitiesImgFlowAdapter(this, advertisementList);
		main_viewflow.setAdapter(adapters);
		// The side buffer and the indicator's circle count both equal the number of ads, and the
		// circles are laid out using the screen width in pixels.
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,
				advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		main_viewflow.setTimeSpan(5000);
		main_viewflow.setSelection(0);
		// Slides change every 5000 ms, but the timer starts only with two or more ads, so a single
		// ad stays still.
		if (advertisementList.size() > 1) {
			main_viewflow.startAutoFlowTimer(); // 启动自动播放
		}

	}
}
