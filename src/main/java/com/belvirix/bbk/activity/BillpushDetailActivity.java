/*
 * Shows the line items of one bill month, taken from the "month" extra set by the bill list. A
 * single background call to getBillPushListDetail fills billPush while a progress dialog shows. On
 * a "0000" state with rows, the foreground step shows them in a list; this screen has no paging or
 * refresh.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.adapter.BillPushDetailListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKBillPushDetail;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

/**
 * 账单详情
 */
public class BillpushDetailActivity extends ZDevActivity {
	
	@BindID(id=R.id.head_return)
	private Button     head_return;
	@BindID(id=R.id.head_title)  
	private TextView   head_title; 
	
	@BindID(id=R.id.billdetail_list)    
	private ZDevListView billdetail_list;
	
	private BBKBillPushDetail billPush = null;
	private String month;
	
	private Dialog dialog;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_billoushdetail;
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// getExtras is read without a check, so the screen expects to be started with the "month"
		// extra.
		month = bundle.getString("month");
		Log.i("TAG", "month "+month);
		dialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
	    dialog.setCanceledOnTouchOutside(false);
		head_title.setText("账单详情");
		getData();
	}
	
	BillPushDetailListViewAdapter adapter;
	
	private void getData() {
		dialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int asyncTaskID) {
				dialog.dismiss();
				// Here data is the row list itself, not a wrapper with resultsList.
				if(billPush!=null && billPush.header.state.equals("0000") && billPush.data.size()>0){
					NewDataToast.makeSuccessText(BillpushDetailActivity.this, "加载成功").show();
					adapter = new BillPushDetailListViewAdapter(BillpushDetailActivity.this,billPush.data);
					billdetail_list.setAdapter(adapter);
					// No load-more listener is set on this list; under 20 rows it shows the "all
					// shown" text.
					if(billPush.data.size()<20){
						billdetail_list.finishedLoad("已显示全部");
					}
				}else if(billPush!=null && billPush.header.state.equals("0000") && billPush.data.size()==0){
					//空数据
					NewDataToast.makeText(BillpushDetailActivity.this, "还没有你的物业账单").show();
				}	
				
			}            
	
			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKPropertyService service = new BBKPropertyService();
					// Queries by month plus the user's regUserName, building and number. On a
					// network error billPush stays null, so the foreground step only dismisses the
					// dialog.
					billPush = service.getBillPushListDetail(month, appContext.user.regUserName, appContext.userHouse.buildingName, appContext.userHouse.numberName);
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
				//关闭当前界面
				BillpushDetailActivity.this.finish();
			}
		});
	}

}
