/*
 * Shows the welcome layout, then after 1500 ms opens LoginActivity and finishes itself, so Back
 * does not return here.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.os.Handler;

import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;

/**
 * 欢迎页: 稍候进入登录页 (已登录的用户由登录页直接进入首页)
 */
public class WelcomeActivity extends ZDevActivity {

	@Override
	public int initLayoutView() {
		return R.layout.activity_welcome;
	}

	@Override
	public void initData() {
		// The Handler is created on the UI thread, so the delayed Runnable also runs there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
			}
		}, 1500);
	}

	@Override
	public void initViewListener() {
	}
}
