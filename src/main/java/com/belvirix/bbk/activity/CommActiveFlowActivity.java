/*
 * Shows the community activities for the user's cell as an image slideshow. initData builds the
 * progress dialog and calls getData, which shows it and runs a ZDevAsyncExecutor. doBackgroundTask
 * calls BBKActiveService.getActiveList with the cell id and user id, stores the reply in
 * activeList and returns a status code. doForegroundTask dismisses the dialog and builds the
 * slideshow only on OK. On code 404 it shows a no-activities toast instead.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.adapter.ActiveShowImgFlowAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKActiveList;
import com.belvirix.bbk.net.service.BBKActiveService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

public class CommActiveFlowActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.show_viewflow)
	private ViewFlow show_viewflow;

	@BindID(id = R.id.show_viewflowindic)
	private CircleFlowIndicator show_viewflowindic;
	private Dialog progressDialog;
	private BBKActiveList activeList;
	private ActiveShowImgFlowAdapter adapter;

	@Override
	public int initLayoutView() {
		return R.layout.activity_houses_show;
	}

	@Override
	public void initData() {
		head_title.setText("社区活动");

		progressDialog = new DialogBuildUtils(CommActiveFlowActivity.this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		// Touching outside the dialog does not close it, so it stays until the request finishes.
		progressDialog.setCanceledOnTouchOutside(false);

		getData();
	}

	private void getData(){
		progressDialog.show();
		new ZDevAsyncExecutor(){

			@Override
			public void doForegroundTask(int result) {
				progressDialog.dismiss();
				if(result == ZDevAsyncExecutor.OK){
					doSlide();
				}else if(result == ZDevAsyncExecutor.FAIL){				
					NewDataToast.makeErrorText(CommActiveFlowActivity.this, "加载失败").show();	
				}

				// 404 表示没有活动数据
				if(result == 404){
					NewDataToast.makeText(CommActiveFlowActivity.this, "该小区暂时没有活动").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				// flag starts as FAIL and becomes OK or 404 only after getActiveList returns.
				int flag = ZDevAsyncExecutor.FAIL;
				try{
					AppContext appContext = (AppContext) AppContext.getInstance();	
					BBKActiveService service = new BBKActiveService();
					activeList = service.getActiveList(appContext.userHouse.cellId, appContext.user.regUserId);
					// OK needs both a "0000" state and at least one item; for example, a "0000"
					// reply with an empty list returns 404.
					if("0000".equals(activeList.header.state) && activeList.data.size()>0){
						flag = ZDevAsyncExecutor.OK;
					}else{
						flag = 404;
					}
				}catch(NetConnectErrorException e){
					e.showErrorToast();
					// A connection error maps to FAIL, so the foreground side shows the
					// load-failure toast.
					flag = ZDevAsyncExecutor.FAIL;
				}
				return flag;
			}
		}.execute();
	}

	/**
	 * Runs only after an OK result, so activeList.data has at least one item; the side buffer and
	 * the indicator count both equal its size.
	 */
	private void doSlide() {
		adapter = new ActiveShowImgFlowAdapter(this,
				activeList.data);

		show_viewflow.setAdapter(adapter);
		show_viewflow.setmSideBuffer(activeList.data.size());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		show_viewflowindic.setCircleCount(dm.widthPixels,
				activeList.data.size());
		show_viewflow
		.setFlowIndicator(show_viewflowindic);
		show_viewflow.setTimeSpan(5000);
		show_viewflow.setSelection(0);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommActiveFlowActivity.this.finish();
			}
		});
	}

}
