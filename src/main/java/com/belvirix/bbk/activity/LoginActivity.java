/*
 * Login screen. It skips straight to MainActivity when AppContext already holds a user, and
 * otherwise checks the phone and password and logs in through BBKLoginService. After a successful
 * login, the returned house list decides where the user goes. Other buttons open registration or
 * tourist mode, or ask the server to send the password by SMS, and back asks before ending the
 * app.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKLoginTotal;
import com.belvirix.bbk.bean.BBKLoginUserHouse;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKLoginService;
import com.belvirix.bbk.net.service.BBKRegisterService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;
import com.lanrilor.util.ZDevStringUtils;

public class LoginActivity extends ZDevActivity {
	@BindID(id=R.id.user_phone)
	private EditText user_phone;
	@BindID(id=R.id.user_psw)
	private EditText user_psw;
	@BindID(id=R.id.user_register_btn)
	private Button user_register_btn;
	@BindID(id=R.id.passworld)
	private TextView passworld;
	@BindID(id=R.id.login_btn)
	private Button login_btn;
	@BindID(id=R.id.tourist_btn)
	private Button tourist_btn;
	/**
	 * Progress dialog for login, shown while the login request runs.
	 */
	private Dialog dialog;
	/**
	 * Progress dialog for the password request.
	 */
	private Dialog dialog1;
	
	@Override
	public int initLayoutView() {

		return R.layout.activity_login;
	}

	@Override
	public void initData() {

		AppContext app = (AppContext) AppContext.getInstance();
		// finish() does not return from this method, so the dialogs below are still built.
		if(app.user != null){
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
		dialog  = new DialogBuildUtils(this,DialogStyle.ProgressDialog).setMessage("正在登录...").create();
		dialog.setCanceledOnTouchOutside(false);
		dialog1  = new DialogBuildUtils(this,DialogStyle.ProgressDialog).setMessage("正在发送...").create();
		dialog1.setCanceledOnTouchOutside(false);
		
		
	}

	@Override
	public void initViewListener() {
		
		user_register_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		/**登陆*/
		login_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!ZDevStringUtils.validateMobileNO(user_phone.getText().toString())){
					NewDataToast.makeText(LoginActivity.this, "请填写正确的手机号码").show();
				}else if(ZDevStringUtils.isEmpty(user_psw.getText().toString())){
					NewDataToast.makeText(LoginActivity.this, "请输入密码").show();
				}else{
					dialog.show();
					new ZDevAsyncExecutor() {
						BBKLoginTotal loginTotal=null;
						@Override
						public void doForegroundTask(int result) {
							dialog.dismiss();
							if(loginTotal != null && loginTotal.header.state.equals("0000")){
								AppContext app = (AppContext) AppContext.getInstance();
								// The login data is stored before the house check, so it is kept
								// even when the user is sent to TouristActivity.
								app.loginInfo(loginTotal.data);
								NewDataToast.makeSuccessText(LoginActivity.this, "登陆成功").show();
								if (loginTotal.data.rhUserHouseList != null && loginTotal.data.rhUserHouseList.size() > 0) {
									// Houses are scanned in order, and the first one with
									// userStateId 1 opens MainActivity and returns. For example,
									// states [0, 1] match on the second house. A null or empty
									// list, or no match, falls through to the hint below.
									for (int i = 0; i < loginTotal.data.rhUserHouseList.size(); i++) {
										BBKLoginUserHouse house = loginTotal.data.rhUserHouseList.get(i);
										if (house.userStateId == 1) {
											startActivity(new Intent(LoginActivity.this, MainActivity.class));
											LoginActivity.this.finish();
											return;
										}
									}
								}
								NewDataToast.makeText(LoginActivity.this,"该账号还没认证，请联系物业...").show();
								// Unlike the matched path, LoginActivity is not finished here.
								startActivity(new Intent(LoginActivity.this, TouristActivity.class));
							}else{
								// Every failure gets this one message, including a null result
								// after a network exception, and the password field is cleared.
								NewDataToast.makeText(LoginActivity.this,"登录失败，请重新输入").show();
								user_psw.setText("");
							}
						}
						
						@Override
						public int doBackgroundTask() {
							try {
								BBKLoginService loginService=new BBKLoginService();
								loginTotal=loginService.userLogin(user_phone.getText().toString(), user_psw.getText().toString());
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}
				
			}
		});
		
		passworld.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here, while login also checks the number's format.
				if(ZDevStringUtils.isEmpty(user_phone.getText().toString())){
					NewDataToast.makeText(LoginActivity.this, "请填写正确的手机号码").show();
					return;
				}
				dialog1.show();
				new ZDevAsyncExecutor() {
					BBKStringResult stringResult;
					@Override
					public void doForegroundTask(int result) {
						dialog1.dismiss();
						if(stringResult != null && stringResult.header.state.equals("0000")){
							NewDataToast.makeSuccessText(LoginActivity.this, "密码已发至手机").show();
						}else if(stringResult != null){
							NewDataToast.makeText(LoginActivity.this, stringResult.header.msg).show();
						}
					}
					
					@Override
					public int doBackgroundTask() {
						try {
							BBKRegisterService registerService=new BBKRegisterService();
							stringResult=registerService.getPassWorld(user_phone.getText().toString());
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							// Returning 1 marks a network error; the foreground task does not read
							// the result and only checks stringResult.
							return 1;
						}
						return 0;
					}
				}.execute();
			
			}
		});
		
		
		tourist_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, TouristActivity.class));
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		// Replaces the default back action with a confirm dialog. The left button calls
		// onTerminate on the app instance, and the cancel button gets no listener.
		new DialogBuildUtils(this,DialogStyle.HintBtnDialog).setTitle("提示:")
		.setMessage("是否退出")
		.setLeftButton("退出", new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.getInstance().onTerminate();
			}
		}).setRigthButton("取消", null).create().show();
	}
	
	
	
	
	
	
}
