/*
 * Runs ZDevActivity's start-up sequence on a support FragmentActivity. onCreate registers the
 * screen in ZDevAppContext.activities, sets the layout from initLayoutView, fills the @BindID
 * fields, then calls initData and initViewListener in that order; onDestroy unregisters it.
 */
package com.lanrilor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lanrilor.app.ZDevAppContext;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.Collections;

/**
 * ZDevActivity's sequence on support-v4 FragmentActivity (for screens hosting fragments).
 */
public abstract class ZDevFActivity extends FragmentActivity {

	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZDevAppContext.getInstance().activities.add(this);
		setContentView(initLayoutView());
		// Must follow setContentView, so the decor view holds the ids, and precede initData, which
		// uses the bound fields.
		ZDevInjectUtils.injectView(this, getWindow().getDecorView());
		initData();
		initViewListener();
	}

	@Override
	protected void onDestroy() {
		// removeAll with a singleton drops every occurrence of this screen from the list.
		ZDevAppContext.getInstance().activities.removeAll(Collections.singleton(this));
		super.onDestroy();
	}
}
