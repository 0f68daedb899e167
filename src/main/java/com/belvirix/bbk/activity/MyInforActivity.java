/*
 * Lets the user change the nickname and, optionally, the password, then submits them through
 * BBKPropertyService. initData fills in the nickname from the logged-in user and relabels the
 * header service button as 修改. That button validates the input and starts the background submit.
 * On a 0000 reply the new nickname is written into the shared user record and passed to loginInfo
 * before the screen closes; any other reply toasts the server message.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKOnlyHeader;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

/**
 * 个人信息修改界面
 */
public class MyInforActivity extends ZDevActivity {

	
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.original_password)
	private EditText original_password;
	@BindID(id = R.id.new_passworld)
	private EditText new_passworld;
	@BindID(id = R.id.repeat_passwrold)
	private EditText repeat_passwrold;
	@BindID(id = R.id.nick_name)
	private EditText nick_name;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	private Dialog dialog;
	
	
	/**
	 * Assigned in initData and read later by the submit task for regUserId, so the submit handler
	 * depends on initData having run.
	 */
	AppContext appContext ;
	@Override
	public int initLayoutView() {
		return R.layout.activity_myinfor;
	}

	@Override
	public void initData() {
		dialog = new DialogBuildUtils(MyInforActivity.this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交...")
				.create();
		dialog.setCanceledOnTouchOutside(false);
		
		head_title.setText("个人资料修改");
		
		appContext =(AppContext) AppContext.getInstance();
		nick_name.setText(appContext.user.nickName);
		
		head_service.setText("修改");
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-empty original password means a password change: the new password must
				// also match the repeat field, and the nickname is not checked on this path. With
				// no original password only a non-empty nickname is required, and the password
				// fields are still sent as typed.
				if (original_password.getText().length()>0) {
					// A new password under six characters is refused, whatever the nickname.
					if (new_passworld.getText().toString().length() < 6) {
						NewDataToast.makeText(MyInforActivity.this,
								"输入六位以上的新密码").show();
						return;
					}
					if (!repeat_passwrold.getText().toString()
							.equals(new_passworld.getText().toString())) {
						NewDataToast.makeText(MyInforActivity.this, "两次密码输入不一致")
								.show();
						return;
					}
					
				}else {
					if (nick_name.getText().length()==0) {
						NewDataToast.makeText(MyInforActivity.this, "请输入昵称")
						.show();
						return;
					}
				}
				dialog.show();
				new ZDevAsyncExecutor() {
					
					BBKOnlyHeader modifyResult;

					@Override
					public void doForegroundTask(int result) {
						dialog.dismiss();
						if (modifyResult != null
								&& modifyResult.header.state.equals("0000")) {
							NewDataToast.makeSuccessText(MyInforActivity.this, "修改成功")
									.show();
							
							AppContext appContext = (AppContext) AppContext
									.getInstance();
							
							appContext.user.nickName = nick_name.getText().toString();
							//直接修改appContext中的用户数据
							appContext.loginInfo(appContext.user);

							// The screen closes only on success; on a failed reply it stays open
							// so the input can be corrected.
							finish();
						} else if (modifyResult != null) {
							NewDataToast.makeText(MyInforActivity.this,
									modifyResult.header.msg).show();
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							BBKPropertyService service = new BBKPropertyService();
							// Arguments go in the order user id, nickname, new password, original
							// password.
							modifyResult = service.modifyMyinfo(appContext.user.regUserId,nick_name.getText().toString(),
									new_passworld.getText().toString(),original_password.getText().toString());
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();
			}
		});
		
	}

}
