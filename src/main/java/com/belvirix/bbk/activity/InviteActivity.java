/*
 * Sends a family invitation to the phone number typed in, for the logged-in user and the current
 * house. The header's send button shows a progress dialog and posts through BBKBorrowService in
 * the background. A success state clears the number field; any other response shows the message
 * the server returned.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKBorrowService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

public class InviteActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_service)
	private TextView head_service;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.tell_phone)
	private EditText tell_phone;
	private Dialog dialog2;
	@Override
	public int initLayoutView() {

		return R.layout.activity_invite;
	}

	@Override
	public void initData() {
		head_service.setText("发送");
		head_title.setText("邀请家人");
		dialog2 = new DialogBuildUtils(InviteActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交...").create();
		dialog2.setCanceledOnTouchOutside(false);
	}

	@Override
	public void initViewListener() {
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog2.show();
				new ZDevAsyncExecutor() {
					BBKStringResult stringResult;
					@Override
					public void doForegroundTask(int what) {
						dialog2.dismiss();
						// A null result after a network error shows nothing more here, so the
						// exception's own toast is the only feedback.
						if(stringResult!=null&&stringResult.header.state.equals("0000")){
							NewDataToast.makeSuccessText(InviteActivity.this,"成功").show();
							tell_phone.setText("");
						}else if(stringResult!=null){
							NewDataToast.makeText(InviteActivity.this,stringResult.header.msg).show();
						}
					}
					@Override
					public int doBackgroundTask() {
						try {
							AppContext appContext = (AppContext)AppContext.getInstance();
							BBKBorrowService borrowService = new BBKBorrowService();
							// The field text is sent as typed, together with the user's regUserId
							// and the house's numberId, both read from AppContext.
							stringResult = borrowService.postInvite(tell_phone.getText()
									.toString(), appContext.user.regUserId,
									appContext.userHouse.numberId);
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
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
