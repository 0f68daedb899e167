/*
 * Collects the last registration fields: phone, SMS code, nickname and a password entered twice.
 * It then submits them with the ids carried over from the earlier steps, and on success opens the
 * login screen. The code view requests an SMS code and starts a 60-second countdown. A Timer task
 * increments the shared counter time and posts a message each second, and the Handler redraws the
 * label from that counter. The verification reply can end the countdown early by setting time to
 * 60.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKLoginTotal;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKRegisterService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterThreeActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.commit)
	private Button commit;
	@BindID(id = R.id.nickname)
	private EditText nickname;
	@BindID(id = R.id.passwrold)
	private EditText passwrold;
	@BindID(id = R.id.passwroldConfirm)
	private EditText passwroldConfirm;
	@BindID(id=R.id.telephone)
	private EditText telephone;
	@BindID(id=R.id.validateCode)
	private EditText validateCode;
	@BindID(id=R.id.code)
	private TextView code;
	
	private String rUserName,numberId,idCardLast4,userTypeId;
	private Dialog dialog;
	/**
	 * A new Timer is made for each code request; the handler cancels it when the countdown ends.
	 */
	private Timer timer;
	/**
	 * Seconds elapsed in the current countdown. The timer task, the handler and the verification
	 * reply all write it, and 60 or more ends the countdown.
	 */
	private int time = 0;

	@Override
	public int initLayoutView() {
		return R.layout.activity_register_three;
	}

	@Override
	public void initData() {
		head_title.setText("注册");
		Intent intent=getIntent();
		// rUserName, numberId, idCardLast4 and userTypeId come from the previous registration step
		// and are sent unchanged with the registration request.
		rUserName=intent.getStringExtra("rUserName");
		numberId=intent.getStringExtra("numberId");
		idCardLast4=intent.getStringExtra("idCardLast4");
		userTypeId=intent.getStringExtra("userTypeId");
		dialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog)
				.setMessage("正在登录...").create();
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order, and the first failing field shows its toast; nothing is
				// sent until all of them pass. The passwords must match exactly, so an empty
				// confirmation fails against a filled password.
				if (ZDevStringUtils.isEmpty(telephone.getText().toString())) {
					NewDataToast.makeText(RegisterThreeActivity.this,
							"请输入电话号码").show();
				} else if (ZDevStringUtils.isEmpty(validateCode.getText()
						.toString())) {
					NewDataToast.makeText(RegisterThreeActivity.this, "请输入验证码")
							.show();
				} else if (ZDevStringUtils
						.isEmpty(nickname.getText().toString())) {
					NewDataToast.makeText(RegisterThreeActivity.this, "请输入昵称")
							.show();
				} else if (ZDevStringUtils.isEmpty(passwrold.getText().toString())) {
					NewDataToast.makeText(RegisterThreeActivity.this, "请输入密码")
							.show();
				} else if (!passwrold.getText().toString()
						.equals(passwroldConfirm.getText().toString())) {
					NewDataToast.makeText(RegisterThreeActivity.this, "密码输入不一致")
							.show();
				} else {
					// Shown before the request; the foreground step dismisses it whatever the
					// result.
					dialog.show();
					new ZDevAsyncExecutor() {
						BBKLoginTotal loginTotal = null;

						@Override
						public void doForegroundTask(int status) {
							dialog.dismiss();
							// State "0000" opens LoginActivity. Any other state shows the server's
							// message. A null reply, after a network error, adds nothing, because
							// the exception already showed its toast.
							if (loginTotal != null
									&& loginTotal.header.state.equals("0000")) {
								startActivity(new Intent(
										RegisterThreeActivity.this,
										LoginActivity.class));
							} else if (loginTotal != null) {
								NewDataToast.makeText(RegisterThreeActivity.this,
										loginTotal.header.msg).show();
							}
						}

						@Override
						public int doBackgroundTask() {
							try {
								BBKRegisterService registerService = new BBKRegisterService();
								// The field texts are read again here, at request time, rather
								// than taken from the values that were validated.
								loginTotal = registerService.userRegister(
										passwrold.getText().toString(),
										telephone.getText().toString(),
										numberId,
										rUserName,
										validateCode.getText().toString(),
										nickname.getText().toString(),
										idCardLast4, userTypeId);
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}
			}
		});
		code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SMS code is requested only for a number that validateMobileNO accepts.
				if (!ZDevStringUtils.validateMobileNO(telephone
						.getText().toString())) {
					NewDataToast.makeText(RegisterThreeActivity.this,
							"请输入正确的手机号码").show();
				} else {
					// Resetting to 0 restarts the count. The first tick comes after 1 ms and the
					// rest every 1000 ms. For example, tick 1 makes time 1 and the label shows
					// "重新发送(59)"; tick 60 makes time 60 and restores the button.
					time = 0;
					TimerTask task = new TimerTask() {
						public void run() {
							Message message = new Message();
							time++;
							message.what = time;
							handler.sendMessage(message);
						}

					};
					timer = new Timer();
					timer.schedule(task, 1, 1000);
					// Made unclickable so a second request cannot start a second timer during the
					// countdown; the handler makes it clickable again.
					code.setClickable(false);
					new ZDevAsyncExecutor() {
						BBKStringResult stringResult;

						@Override
						public void doForegroundTask(int status) {
							// Acts only on failure; a "0000" reply lets the countdown run to its
							// end.
							if (stringResult == null
									|| !stringResult.header.state.equals("0000")) {
								if (status == 0 && stringResult != null) {
									// Setting time to 60 ends the countdown at the next tick. The
									// handler then restores the text and colour, re-enables the
									// button and cancels the timer. An answer that was no JSON
									// leaves stringResult null and only ends the countdown.
									time = 60;
									NewDataToast.makeText(
											RegisterThreeActivity.this,
											stringResult.header.msg).show();
								} else {
									// Reached on a network failure, where status is 1, and the
									// countdown is ended.
									time = 60;
								}
							}
						}

						@Override
						public int doBackgroundTask() {
							// Returned as the foreground status: 0 when a reply came, 1 when the
							// request threw.
							int flag = 0;
							try {
								BBKRegisterService registerService = new BBKRegisterService();
								stringResult = registerService
										.verificationCode(telephone.getText()
												.toString());
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								flag = 1;
							}
							return flag;
						}
					}.execute();
				}

			}
		});
	}

	/**
	 * 延时器的消息
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the shared time field, not msg.what, so a time of 60 set by the verification
			// reply takes effect at the next tick.
			if (time < 60) {
				code.setTextColor(getResources().getColor(R.color.main_head));
				code.setText("重新发送(" + (60 - time) + ")");
			} else {
				code.setText("重新发送");
				code.setTextColor(getResources().getColor(
						R.color.main_head_text));
				code.setClickable(true);
				timer.cancel();
			}
		}
	};
}
