package com.lanrilor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.Collections;

/**
 * Base screen: sets the layout from initLayoutView(), binds the @BindID fields, then runs
 * initData() and initViewListener(). Open screens are tracked in ZDevAppContext.activities.
 */
public abstract class ZDevActivity extends Activity {

	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is tracked before its layout is set, so onTerminate can finish it even if a
		// later step throws.
		ZDevAppContext.getInstance().activities.add(this);
		setContentView(initLayoutView());
		// This must follow setContentView, because fields are looked up in the decor view.
		// initData can then use the bound fields.
		ZDevInjectUtils.injectView(this, getWindow().getDecorView());
		initData();
		initViewListener();
	}

	@Override
	protected void onDestroy() {
		// removeAll with a singleton drops every entry of this screen; remove would drop only the
		// first.
		ZDevAppContext.getInstance().activities.removeAll(Collections.singleton(this));
		super.onDestroy();
	}
}
