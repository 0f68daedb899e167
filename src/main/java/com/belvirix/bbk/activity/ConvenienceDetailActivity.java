/*
 * Lists the shops of one shop type near the user, 20 per page, and opens a shop's detail page when
 * a row is tapped. initData reads shopTypeId and the title from the Intent and starts a Baidu
 * location request. Nothing loads until the first fix: the listener then stores the coordinates,
 * stops locating and posts to handlerss, whose handler calls getData. getData, load-more and
 * pull-to-refresh each fetch a page in a ZDevAsyncExecutor using shopTypeId and the stored
 * coordinates, then fill, extend or replace the adapter's list.
 */
package com.belvirix.bbk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.bbk.adapter.ConvenienceDetailListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKConvenienceDetail;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

public class ConvenienceDetailActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.convenien_list)
	private ZDevListView convenien_list;
	private LocationClient mLocClient;
	private MyLocationListenner locationListener;
	/**
	 * Set by the first location fix in bd09ll coordinates and sent with every list request.
	 */
	protected double latitude,longitude;
	private ConvenienceDetailListViewAdapter adapter = null;
	/**
	 * Shop type taken from the launching Intent and sent with every page request.
	 */
	private String shopTypeId;
	private int countPerPages = 20;
	/**
	 * Number of the last page shown; load-more asks for the page after it, and a successful
	 * refresh sets it back to 1.
	 */
	private int pageNumbers = 1;
	/**
	 * Holds the reply to the first load and to each refresh; load-more pages go into a field of
	 * their own executor instead.
	 */
	private BBKConvenienceDetail convenienceList;
	/**
	 * Created while the activity is constructed, so its messages, and therefore getData, run on
	 * that thread's looper; the message code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlerss = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getData();
		}

	};
	@Override
	public int initLayoutView() {
		return R.layout.activity_conveniencedetail;
	}

	@Override
	public void initData() {
		shopTypeId = this.getIntent().getStringExtra("shopTypeId");
		head_title.setText(getIntent().getStringExtra("shopTypeName"));
		doLocation();
		
	}

	private void getData(){
		// A new dialog is built on each call and dismissed in the foreground task whatever the
		// outcome.
		final Dialog dialog=new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
		dialog.show();
		new ZDevAsyncExecutor(){

			@Override
			public void doForegroundTask(int status) {
				dialog.dismiss();
				if(convenienceList!=null&&convenienceList.header.state.equals("0000")&&convenienceList.data.resultsList.size()>0){
					if(adapter==null){
						adapter=new ConvenienceDetailListViewAdapter(ConvenienceDetailActivity.this, convenienceList.data.resultsList);
						convenien_list.setAdapter(adapter);
						if(convenienceList.data.resultsList.size()<countPerPages){
							convenien_list.finishedLoad("已显示全部");
						}
					}
				}else{
					// A network failure, an error state and an empty page all end here and get the
					// same toast.
					NewDataToast.makeText(ConvenienceDetailActivity.this, "暂时还没有数据").show();
					
				}
				
			}

			@Override
			public int doBackgroundTask() {
				try {
				BBKPropertyService propertyService=new BBKPropertyService();
				convenienceList=propertyService.getConvenienceDetail(countPerPages, pageNumbers, shopTypeId, longitude, latitude);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// The status is unused; the foreground task judges the outcome by convenienceList
				// alone.
				return 0;
			}
			
		}.execute();
	}
	@Override
	public void initViewListener() {
		convenien_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

			@Override
			public void doLoadMoreData(ZDevListView listView) {
				// The page rises only once the next page is shown, so a failed page is the one
				// asked for next.
				new ZDevAsyncExecutor() {
					// Belongs to this executor, so each load-more starts with no result and a
					// failed request leaves it null.
					BBKConvenienceDetail convenienceList_temp;
					@Override
					public void doForegroundTask(int status) {
						if(convenienceList_temp!=null&&convenienceList_temp.header.state.equals("0000")
								&&convenienceList_temp.data.resultsList.size()>0){
							pageNumbers++;
							adapter.resultsList.addAll(convenienceList_temp.data.resultsList);
							adapter.notifyDataSetChanged();
							// A full page of 20 keeps load-more open through continueListener; a
							// shorter page or no page closes it.
							if(convenienceList_temp.data.resultsList.size()<countPerPages){
								convenien_list.finishedLoad("已显示全部");
							}else{
							convenien_list.continueListener();
							}
					}else{
							convenien_list.finishedLoad("已显示全部");
					}
					}

					@Override
					public int doBackgroundTask() {
						try {
							BBKPropertyService propertyService=new BBKPropertyService();
							// E.g. with pageNumbers at 1 this asks for page 2, and pageNumbers
							// becomes 2 only if page 2 arrives with rows.
							convenienceList_temp=propertyService.getConvenienceDetail(countPerPages, pageNumbers + 1, shopTypeId, longitude, latitude);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return 0;
					}

				}.execute();

			}
		});
		convenien_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Reads from the adapter's own list, which holds every appended page, and
					// ignores positions past its end.
					if(position<adapter.resultsList.size()){
						BBKConvenienceDetail.ResultsList resultsList=adapter.resultsList.get(position);
						Intent intent=new Intent(ConvenienceDetailActivity.this,OnlineBuyActivity.class);
						intent.putExtra("head_name", resultsList.shopName);
						// The detail page URL is built from the server address setting plus shopId.
						// The shop's coordinates are passed along for the next screen.
						intent.putExtra("url", BLConstant.host + "/app_api/app/shopDetail.htm?shopId="+resultsList.shopId);
						intent.putExtra("latitude", resultsList.latitude);
						intent.putExtra("longitude", resultsList.longitude);
						startActivity(intent);
					}
				
			}
		});
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			
			@Override
			public void onRefresh() {
				final Dialog dialog=new DialogBuildUtils(ConvenienceDetailActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
				dialog.show();
				new ZDevAsyncExecutor(){

					@Override
					public void doForegroundTask(int status) {
						dialog.dismiss();
						if(convenienceList!=null&&convenienceList.header.state.equals("0000")&&convenienceList.data.resultsList.size()>0){
							if(adapter==null){
								adapter=new ConvenienceDetailListViewAdapter(ConvenienceDetailActivity.this, convenienceList.data.resultsList);
								convenien_list.setAdapter(adapter);
								if(convenienceList.data.resultsList.size()<countPerPages){
									convenien_list.finishedLoad("已显示全部");
								}
							}else{
								// The refreshed page 1 replaces every row that load-more added.
								adapter.resultsList=convenienceList.data.resultsList;
								adapter.notifyDataSetChanged();
								if(convenienceList.data.resultsList.size()<countPerPages){
									convenien_list.finishedLoad("已显示全部");
								}
							}
							// Reset only on success, so a failed refresh keeps the current page
							// count.
							pageNumbers=1;
						}else{
							NewDataToast.makeText(ConvenienceDetailActivity.this, "暂时还没有数据").show();
							
						}
						// Closed from the foreground task, so the refresh indicator stays up until
						// the reply has been handled.
						pullRefreshView.finishRefresh();
					}

					@Override
					public int doBackgroundTask() {
						try {
							BBKPropertyService propertyService=new BBKPropertyService();
							convenienceList=propertyService.getConvenienceDetail(countPerPages, 1, shopTypeId, longitude, latitude);
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
						return 0;
					}
					
				}.execute();
			}
		});
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ConvenienceDetailActivity.this.finish();
			}
		});
	}
	/**
	 * 定位
	 */
	private void doLocation() {
		// Started once from initData; the listener stops it after the first fix.
		mLocClient = new LocationClient(this);
		locationListener = new MyLocationListenner();
		mLocClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		// Leaving before the first fix: the fix would start loading on a screen that is gone.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
	/**
	 * Only a non-null location counts, and the first one ends locating and starts the list load.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {

				// Stopping and unregistering here keeps a later fix from calling getData again;
				// mLocClient is nulled so onDestroy skips its stop.
				mLocClient.stop();
				mLocClient.unRegisterLocationListener(locationListener);
				mLocClient = null;
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				AppContext app = (AppContext) AppContext.getInstance();
				// The fix is also saved on AppContext as myPosition.
				app.myPosition = latLng;
				longitude= location.getLongitude();
				latitude= location.getLatitude();
				// Posted through the handler so that getData, which shows a dialog and changes the
				// list, runs on the handler's thread and not inside this callback.
				handlerss.sendEmptyMessage(200);
			}

		}

		/**
		 * POI results are not used.
		 */
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
