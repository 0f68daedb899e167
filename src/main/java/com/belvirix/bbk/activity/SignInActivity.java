/*
 * Check-in screen. One button posts a check-in for the signed-in user and, on success, adds one
 * point locally and saves the user; another opens the lottery page in OnlineBuyActivity. Each time
 * the screen starts, userInfo fetches the user's point balance in the background, copies it into
 * the shared AppContext user and shows it. appContext is set in initData and read by every task
 * and listener.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKLoginTotal;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKLoginService;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

/**签到界面*/
public class SignInActivity extends ZDevActivity {

	/** bind & field */
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.signin_btn)
	private Button signin_btn;
	@BindID(id=R.id.qiandao_btn)
	private Button qiandao_btn;
	@BindID(id=R.id.signin_tv)
	private TextView signin_tv;
	
	/**
	 * Check-in progress dialog; userInfo builds its own dialog, so the two never share an
	 * instance.
	 */
	private Dialog dialog;
	AppContext appContext;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_signin;
	}

	@Override
	public void initData() {
		dialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在签到...").create();
		dialog.setCanceledOnTouchOutside(false);
		appContext=(AppContext) AppContext.getInstance();
		head_title.setText("签到");
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from the lottery screen fetches the balance again.
		userInfo();
	}

	@Override
	public void initViewListener() {
		signin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SignInActivity.this,OnlineBuyActivity.class);
				intent.putExtra("head_name", "幸运转盘");
				// The user id is appended as a query parameter to the lottery URL, which
				// OnlineBuyActivity loads.
				intent.putExtra("url", BLConstant.httpPrefix + "app/lottery.htm?accessId=YOUR_ACCESS_ID&userId="+appContext.user.regUserId);
				startActivity(intent);
			}
		});
		
		qiandao_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.show();
				new ZDevAsyncExecutor() {
					
					// A field of this task instance, so each tap starts from null, and a network
					// error leaves it null so no result toast is shown.
					BBKStringResult stringResult=null;
					@Override
					public void doForegroundTask(int status) {
						dialog.dismiss();
						if(stringResult!=null && stringResult.header.state.equals("0000")){
							NewDataToast.makeSuccessText(SignInActivity.this, "签到成功").show();
							// The balance is raised by one locally instead of being fetched again,
							// then saved through loginInfoUser; e.g. 9 points become 10.
							appContext.user.remainingIntegral++;
							appContext.loginInfoUser(appContext.user);
							signin_tv.setText("您目前有"+appContext.user.remainingIntegral+"积分, 10积分可以抽一次奖");
						}
						else if(stringResult!=null){
							NewDataToast.makeText(SignInActivity.this, stringResult.header.msg).show();
						}
						
					}
					
					@Override
					public int doBackgroundTask() {
						try {
							BBKPropertyService propertyService=new BBKPropertyService();
							stringResult=propertyService.qiandao(appContext.user.regUserId);
							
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
			public void onClick(View v) {
				finish();
				
			}
		});
	
	}
	
	
	private void userInfo(){
		// This local dialog hides the field, so dismissing it leaves the check-in dialog
		// untouched.
		final Dialog dialog=new DialogBuildUtils(SignInActivity.this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("请稍后..").create();
		dialog.show();
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				dialog.dismiss();
				// Runs whatever the status, so after a failure the text shows the balance already
				// held in appContext.user, and loginInfo stores that user again.
				signin_tv.setText("您目前有"+appContext.user.remainingIntegral+"积分, 10积分可以抽一次奖");
				appContext.loginInfo(appContext.user);
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKLoginService service=new BBKLoginService();
					BBKLoginTotal user=service.userInfo(appContext.user.regUserId);
					if(user != null && user.data != null){
						// Only the point balance is copied from the fetched data; the other user
						// fields keep their local values.
						appContext.user.remainingIntegral=user.data.remainingIntegral;
						return OK;
					}
					
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}

}
