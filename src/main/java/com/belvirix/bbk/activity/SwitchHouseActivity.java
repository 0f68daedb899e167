/*
 * Lists the logged-in user's houses and links to adding a new one. initData shows a progress
 * dialog and calls getData. getData requests the user's info by regUserId, then dismisses the
 * dialog. It binds rhUserHouseList to the list only when the state is "0000" and the list is
 * non-empty. The header's service text opens AddHouseActivity.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.bbk.adapter.SwitchHouseListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKLoginTotal;
import com.belvirix.bbk.net.service.BBKRegisterService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

public class SwitchHouseActivity extends ZDevActivity {
	
	@BindID(id = R.id.head_return)
	private Button head_return;
	
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@BindID(id = R.id.head_service)
	private TextView head_service;
	
	@BindID(id = R.id.house_listView)
	private ListView house_listView;
	
	/**
	 * Response of the user-info request, written in the background step and read in the foreground
	 * step.
	 */
	private BBKLoginTotal loginTotal;
	
	private Dialog dialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_switchhouse;
	}

	@Override
	public void initData() {
		head_service.setText("添加住所");
		// Shown at once and dismissed by getData's foreground step whether or not the request
		// succeeds; touches outside do not cancel it.
		dialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog)
		.setMessage("正在登录...").create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		head_title.setText("切换住所");
		getData();
	}
	
	private void getData() {
		new ZDevAsyncExecutor() {
			
			@Override
			public void doForegroundTask(int result) {
				dialog.dismiss();
				// A null response from a network error, or any state other than "0000", leaves the
				// list empty.
				if(loginTotal != null && loginTotal.header.state.equals("0000")) {
					if(loginTotal.data.rhUserHouseList.size()>0) 
						house_listView.setAdapter(new SwitchHouseListViewAdapter(SwitchHouseActivity.this, loginTotal.data.rhUserHouseList));
				}
			}
			
			@Override
			public int doBackgroundTask() {
				try {
					// Needs appContext.user to be set before this screen opens, since its
					// regUserId keys the request.
					AppContext appContext = (AppContext)AppContext.getInstance();
					BBKRegisterService server = new BBKRegisterService();
					loginTotal = server.getUserInfo(appContext.user.regUserId);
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
				finish();
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SwitchHouseActivity.this, AddHouseActivity.class));
			}
		});
	}

}
