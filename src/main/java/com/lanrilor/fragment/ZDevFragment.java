package com.lanrilor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrilor.util.ZDevInjectUtils;

/**
 * Base fragment: inflates initLayoutView(), binds the @BindID fields, then runs initData() and
 * initViewListener().
 */
public abstract class ZDevFragment extends Fragment {

	public abstract int initLayoutView();

	public abstract void initData();

	public abstract void initViewListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(initLayoutView(), container, false);
		ZDevInjectUtils.injectView(this, root);
		initData();
		initViewListener();
		return root;
	}
}
