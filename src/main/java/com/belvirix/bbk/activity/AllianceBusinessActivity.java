/*
 * Shows merchants near the user: it takes one location fix, fetches merchant categories, lays them
 * out as pages of four-column grids in a ViewPager, and lists the merchants of the chosen category
 * below. initData shows a progress dialog and starts location. The listener stores the fix and
 * signals handlerss, which swaps the dialog and calls getData. getData's result builds the grid
 * pages through init and loads the first category with getListData. Tapping a grid cell sets
 * cateid and calls getListData again. The two loaders share convenience_data, convenienceList,
 * cateid and progressDialog, and each path ends with progressDialog dismissed.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.belvirix.bbk.adapter.BusinessAdapter;
import com.belvirix.bbk.adapter.MyGridViewAdapter;
import com.belvirix.bbk.adapter.MyViewPagerAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKConvenience;
import com.belvirix.bbk.bean.BBKConvenienceDetail;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 周边商家
 */
public class AllianceBusinessActivity extends ZDevActivity{
	@BindID(id = R.id.head_return)
	private Button head_return;
	/**
	 * Index of the grid page now shown, updated by MyOnPageChanger; in this code it is only
	 * logged.
	 */
	private  int index=0;
	@BindID(id = R.id.seek_list)
	private ZDevListView seek_list;
	@BindID(id = R.id.seek_list)
	private ZDevListView seek_listv;
	private BusinessAdapter adapter=null;
	@BindID(id = R.id.head_title)
	private TextView  head_title;
	@BindID(id = R.id.head_service)
	private ImageButton head_service;
	@BindID(id = R.id.seek_text)
	private TextView seek_text;
	@BindID(id = R.id.seek_btn)
	private ImageButton seek_btn;
	@BindID(id = R.id.alliance_list)
	private ZDevListView alliance_list;
	/**
	 * Category response written by getData's background task; after padding it backs every grid
	 * page built in init.
	 */
	private BBKConvenience convenience_data;
	/**
	 * Merchant-list response for cateid, written by getListData's background task and read in its
	 * foreground step.
	 */
	private BBKConvenienceDetail convenienceList;
	/**
	 * Category id sent with each merchant-list request: the first category after getData, then
	 * whichever grid cell was tapped.
	 */
	private String cateid=null;
	@BindID(id = R.id.alliance_cotent)
	private LinearLayout alliance_cotent;
	@BindID(id = R.id.line_layout)
	private LinearLayout line_layout;
	/**
	 * Shared progress dialog; the location step, handlerss and grid clicks each replace it with a
	 * new one, and the loaders dismiss it.
	 */
	private Dialog progressDialog=null;
	private LocationClient mLocClient;
	private MyLocationListenner locationListener;
	
	private MyViewPagerAdapter pagerAdapter; 
	private List<GridView> mLists; 
	@BindID(id = R.id.myviewpager)
	private ViewPager mViewPager;
	//页面显示及加载数
	private int countPerPages=20;
	/**
	 * pageNumbers stays 1 here, so each list request fetches the first countPerPages (20)
	 * merchants of the category.
	 */
	private int pageNumbers=1;
	/**
	 * Set from the location fix before getData runs, and sent with each merchant-list request.
	 */
	protected double longitude;
	protected double latitude;
	@Override
	public int initLayoutView() {
		return R.layout.activity_alliance_business;
	}
	@Override
	public void initData() {
		head_service.setVisibility(View.GONE);;
		head_title.setText("周边商家");
    	 //定位
        progressDialog=new DialogBuildUtils(AllianceBusinessActivity.this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在定位").create();
		progressDialog.show();
        doLocation();
	}
	

	/**
	 * Needs convenience_data filled with at least one entry. The page count uses float division so
	 * a partial page still counts: with 10 entries and a page size of 8, 10 / 8.0 = 1.25 rounds up
	 * to 2 pages. Each page gets its own adapter built from the whole list plus its page index.
	 */
	public void init() {//动态创建gridview
        int x = convenience_data.data.size();  //数据的个数
        float k=MyGridViewAdapter.PAGE_SIZE;
        int PageCount = (int) Math.ceil(x / k);  //求出页数
       mLists = new ArrayList<GridView>();
        for (int i = 0; i < PageCount; i++) {// 每页都有一个GridView
            // 每一个GridView作为一个View对象添加到ViewPager集合中  
            ScrollGridView gv = new ScrollGridView(AllianceBusinessActivity.this);
            gv.setGravity(Gravity.CENTER);
			gv.setClickable(true);
			gv.setFocusable(true);
			gv.setSelector(com.lanrilor.framework.R.color.list_normal);
            gv.setPadding(0,15,0,0);						//设置间距
            gv.setNumColumns(4);
            gv.setVerticalSpacing(20);				//竖直间距
			gv.setAdapter(new MyGridViewAdapter(AllianceBusinessActivity.this, convenience_data.data, i));

               // The tapped cell's Data supplies the new category; the dialog blocks outside
               // touches until getListData's foreground step dismisses it.
               gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                	   
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view,
    						int position, long id) {
    					progressDialog=new DialogBuildUtils(AllianceBusinessActivity.this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载")
								.create();
						progressDialog.setCanceledOnTouchOutside(false);//设置窗口弹出后（点击空白处）不可关闭
						progressDialog.show();
						
						cateid=((BBKConvenience.Data) parent.getItemAtPosition(position)).shopTypeId;
						getListData();
    				}
       });  
            mLists.add(gv);  
       } 
       mViewPager.setOnPageChangeListener(new MyOnPageChanger());  
       pagerAdapter = new MyViewPagerAdapter(AllianceBusinessActivity.this, mLists);  
       mViewPager.setAdapter(pagerAdapter);
    }  
    class MyOnPageChanger implements ViewPager.OnPageChangeListener{  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
           
        }  
  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
           
        }  
  
        @Override  
        public void onPageSelected(int position) {  
        	index = position;  
            Log.i("TAG", "当前在第"+index+"页");  
        }  
    }  

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		alliance_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {
			
			@Override
			public void doLoadMoreData(ZDevListView listView) {
			}
		});
		
		alliance_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								    long id) {
				// A position equal to the item count is the row after the last merchant, so it
				// opens nothing; other rows open the shop's goods page with its id and name.
				if(position!=adapter.listItems.size()){
				Intent intent = new Intent(AllianceBusinessActivity.this,BoutiqueGoodsActivity1.class);
				intent.putExtra("classId",adapter.listItems.get(position).shopId);
				intent.putExtra("title", adapter.listItems.get(position).shopName);
				intent.putExtra("isShop",true);
				startActivity(intent);
				}
			}
		});
	}
	 private void getData(){
	    	new ZDevAsyncExecutor() {
				@Override
				public void doForegroundTask(int status) {
					// Grids are built only for a "0000" response with at least one category;
					// otherwise no list load follows, so the dialog must be closed here.
					if (convenience_data != null&& convenience_data.header.state.equals("0000") && convenience_data.data.size() > 0) {
							// 初始化UI
						if (convenience_data.data.size() % 3 > 0) {
							for (int i = 0; i < convenience_data.data.size() % 3; i++) {
							 BBKConvenience.Data data = convenience_data.new Data();
								convenience_data.data.add(data);
							}
						}
						// The first category is loaded straight away so the merchant list is
						// filled without a tap.
						cateid=convenience_data.data.get(0).shopTypeId;
						init();
						getListData();
					}else{
						progressDialog.dismiss();
					}
										
				}
				
				@Override
				public int doBackgroundTask() {
					try {
						BBKPropertyService service = new BBKPropertyService();
						// A network failure only shows a toast; convenience_data then keeps its
						// earlier value (null on the first call), and the foreground check takes
						// the dialog-closing branch.
						convenience_data = service.getConvenieceCate("0");
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
					}
					return 0;
				}
			}.execute();
		}
	 private void getListData(){
	    	new ZDevAsyncExecutor() {
				@Override
				public void doForegroundTask(int status) {
					// Dismissed first, so every outcome, including an empty or failed response,
					// closes the dialog.
					progressDialog.dismiss();
					if (convenienceList != null&& convenienceList.header.state.equals("0000") && convenienceList.data.resultsList.size() > 0) {
									// 初始化UI
							if(adapter==null){
							adapter=new BusinessAdapter(AllianceBusinessActivity.this, convenienceList.data.resultsList);
							alliance_list.setAdapter(adapter);
							if (convenienceList.data.resultsList.size() < countPerPages) {
								alliance_list.finishedLoad("已显示全部");
							}
							}else{
								adapter.listItems=convenienceList.data.resultsList;
								adapter.notifyDataSetChanged();
								if (convenienceList.data.resultsList.size() < countPerPages) {
									alliance_list.finishedLoad("已显示全部");
								}
							}
					}else{
						NewDataToast.makeText(AllianceBusinessActivity.this, "暂时还没有数据").show();
					}
										
				}
				
				@Override
				public int doBackgroundTask() {
					try {
						BBKPropertyService service = new BBKPropertyService();
						convenienceList = service.getConvenienceDetail(countPerPages,pageNumbers,cateid,longitude,latitude);
					} catch (NetConnectErrorException e) {
						e.showErrorToast();
					}
					return 0;
				}
			}.execute();
		}
    /**
     * Requests a Baidu fix in bd09ll latitude/longitude with GPS enabled; the scan span is
     * 1,000,000 ms, and the listener stops the client after its first fix.
     */
    private void doLocation() {
    	mLocClient = new LocationClient(this);
    	locationListener = new MyLocationListenner();
        mLocClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000*1000);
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
     * 从定位接口回调的地址
     *
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback is ignored, and the client keeps running until a real fix arrives.
            if (location == null)
                return;
            
            // Stopping, unregistering and nulling the client makes the fix one-shot, and lets
            // onDestroy skip stop afterwards.
            mLocClient.stop();
            mLocClient.unRegisterLocationListener(locationListener);
            mLocClient=null;
            LatLng myPosition = new LatLng(location.getLatitude(),
            		location.getLongitude());
            // The fix is also shared across the app through AppContext.myPosition.
            AppContext appContext = (AppContext) AppContext.getInstance();
            appContext.myPosition = myPosition;
             latitude=location.getLatitude();
            longitude=location.getLongitude();
            // Message 200 hands the rest to handlerss, a Handler created along with the activity,
            // so the dialog and getData run on that thread's looper.
            handlerss.sendEmptyMessage(200);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
   
    
    /**
     * Acts only on what == 200: it replaces the locating dialog with a loading dialog and starts
     * getData.
     */
    private Handler handlerss = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		if(msg.what == 200 ){
    			progressDialog.dismiss();
    			progressDialog=null;
    			progressDialog=new DialogBuildUtils(AllianceBusinessActivity.this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
    			progressDialog.show();
    			getData();
    		}
    	};
    };



}
