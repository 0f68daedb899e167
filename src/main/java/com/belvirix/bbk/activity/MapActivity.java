/*
 * Shows the latitude and longitude strings from the starting Intent as centred text inside
 * map_view_Container, and sets no listeners.
 */
package com.belvirix.bbk.activity;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;

/**
 * 商家位置. The map here is a plain stand-in view that marks the given coordinates.
 */
public class MapActivity extends ZDevActivity {

	@BindID(id = R.id.map_view_Container)
	private FrameLayout map_view_Container;

	@Override
	public int initLayoutView() {
		return R.layout.activity_map;
	}

	@Override
	public void initData() {
		String latitude = getIntent().getStringExtra("latitude");
		String longitude = getIntent().getStringExtra("longitude");
		TextView mapView = new TextView(this);
		mapView.setGravity(Gravity.CENTER);
		// String concatenation prints a missing extra as "null", so an Intent without latitude and
		// with longitude 120.1 shows "null, 120.1".
		mapView.setText(latitude + ", " + longitude);
		map_view_Container.addView(mapView);
	}

	@Override
	public void initViewListener() {
	}
}
