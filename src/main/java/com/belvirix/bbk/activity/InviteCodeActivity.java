/*
 * Registers a user with an invitation code. The code view asks the server for an SMS verification
 * code and starts a resend countdown, and commit checks the form and sends the registration. The
 * countdown runs on the shared field time: a Timer task raises it once a second and posts a
 * message to the handler, which updates the code view's label. When time reaches 60, the handler
 * re-enables the view and cancels the timer. A failed verification request sets time to 60 so the
 * next tick ends the countdown early, and a successful registration stores the login data in
 * AppContext and opens MainActivity.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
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
import com.lanrilor.util.DialogBuildUtils.DialogStyle;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InviteCodeActivity extends ZDevActivity {
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.typeid_pinner)
	private Spinner typeid_pinner;
	@BindID(id=R.id.telephone)
	private EditText telephone;
	@BindID(id=R.id.invitationCode)
	private EditText invitationCode;//邀请码
	@BindID(id=R.id.code)
	private TextView code;
	@BindID(id=R.id.validateCode)
	private EditText validateCode;//验证码
	@BindID(id=R.id.passwrold)
	private EditText passwrold;
	@BindID(id=R.id.passwroldConfirm)
	private EditText passwroldConfirm;
	@BindID(id=R.id.commit)
	private Button commit;
	/**
	 * Progress dialog built in initData, so it must exist before commit is clicked; the
	 * registration's foreground step dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Replaced on every send; the handler cancels only the Timer held here at that moment.
	 */
	private Timer timer;
	
	@Override
	public int initLayoutView() {

		return R.layout.activity_registercode;
	}

	private List<String> typeList = new ArrayList<String>();
	  /**
	   * Seconds elapsed in the countdown, from 0 upward; written by the timer thread and the
	   * verification result, read by the handler.
	   */
	  private int time = 0;
	@Override
	public void initData() {
		// The spinner holds only this one entry, so the user has no other type to pick.
		typeList.add("租户");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeid_pinner.setAdapter(adapter);
		
		head_title.setText("邀请码注册");
		dialog  = new DialogBuildUtils(this,DialogStyle.ProgressDialog).setMessage("正在注册...").create();
		// Touching outside cannot close it, so it stays up until the registration finishes.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Created during field setup on the activity's thread, so ticks from the Timer thread update
	 * the view here. For example, after the 15th tick time is 15 and the label counts 45. If a
	 * failed request has set time to 60, the next tick makes it 61, which also takes the else
	 * branch.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(time<60){
				code.setTextColor(getResources().getColor(R.color.main_head));
				code.setText("重新发送("+(60-time)+")");
			}else{
				code.setText("重新发送");
				code.setTextColor(getResources().getColor(R.color.main_head_text));
				code.setClickable(true);
				timer.cancel();
			}
		}
	};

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
				// Checks stop at the first failing field. The phone number is only tested for
				// emptiness here, while the send-code path checks its format.
				if(ZDevStringUtils.isEmpty(telephone.getText().toString())){
					NewDataToast.makeText(InviteCodeActivity.this, "请输入电话号码").show();
				}else if(ZDevStringUtils.isEmpty(validateCode.getText().toString())){
					NewDataToast.makeText(InviteCodeActivity.this, "请输入验证码").show();
				}else if(ZDevStringUtils.isEmpty(invitationCode.getText().toString())){
					NewDataToast.makeText(InviteCodeActivity.this, "邀请码").show();
				}else if(ZDevStringUtils.isEmpty(passwrold.getText().toString())){
					NewDataToast.makeText(InviteCodeActivity.this, "请输入密码").show();
				}else if(!passwrold.getText().toString().equals(passwroldConfirm.getText().toString())){
					NewDataToast.makeText(InviteCodeActivity.this, "密码输入不一致").show();
				}else{
					dialog.show();
					new ZDevAsyncExecutor() {
						BBKLoginTotal loginTotal = null;
						@Override
						public void doForegroundTask(int result) {
							dialog.dismiss();
							// loginTotal stays null after a network exception, and then only the
							// dialog closes, following showErrorToast.
							if(loginTotal != null && loginTotal.header.state.equals("0000")){
								AppContext app = (AppContext) AppContext.getInstance();
								app.loginInfo(loginTotal.data);
								// This activity is not finished, so it stays beneath MainActivity.
								startActivity(new Intent(InviteCodeActivity.this, MainActivity.class));
							}else if(loginTotal != null){
								NewDataToast.makeText(InviteCodeActivity.this,loginTotal.header.msg).show();
							}
						}
						
						@Override
						public int doBackgroundTask() {
							try {
								BBKRegisterService registerService=new BBKRegisterService();
								loginTotal=registerService.codeUserRegister(invitationCode.getText().toString(), telephone.getText().toString(), passwrold.getText().toString(),
										validateCode.getText().toString(), "2");
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}
			}
		});
		
		/**发送验证码*/
		code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An invalid number returns before any timer or request starts.
				if(!ZDevStringUtils.validateMobileNO(telephone.getText().toString())){
					NewDataToast.makeText(InviteCodeActivity.this, "请输入正确的手机号码").show();
					return;
				}
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what=++time;
						 handler.sendMessage(message);
					}
				};
				// A new Timer is made on every send; the handler only cancels the one held in this
				// field. The count restarts at 0, so the countdown shows 60 seconds again.
				time=0;
				timer=new Timer();
				// The first tick comes after 1 ms and sets time to 1, so the label shows 59 almost
				// at once; later ticks come every 1000 ms.
				timer.schedule(task, 1, 1000);
				// Blocks repeat sends until the handler's else branch makes the view clickable
				// again.
				code.setClickable(false);
				new ZDevAsyncExecutor() {
					BBKStringResult stringResult;
					@Override
					public void doForegroundTask(int result) {
						// On success nothing is changed, and the countdown runs on to 60.
						if(stringResult != null && stringResult.header.state.equals("0000")){
						}else{
							// Result 0 means the call returned without a network error;
							// stringResult is still null when the answer was no JSON, and then
							// only the countdown ends.
							if(result==0 && stringResult != null){
								time=60;
								NewDataToast.makeText(InviteCodeActivity.this, stringResult.header.msg).show();
							}else{
								time=60;
							}
						}
					}
					
					@Override
					public int doBackgroundTask() {
						try {
							BBKRegisterService registerService=new BBKRegisterService();
							stringResult=registerService.verificationCode(telephone.getText().toString());
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							return 1;
						}
						return 0;
					}
				}.execute();
				
			}
		});
	}
	
	
}
