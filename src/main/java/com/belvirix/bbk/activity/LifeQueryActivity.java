/*
 * Loads the life-query categories from the property service in the background when the screen
 * starts and shows them in a grid. Tapping an item opens OnlineBuyActivity with that item's name
 * and url. The loaded list is kept in lifeTypeAll, which both the loader and the click listener
 * use.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.LifeQueryGridViewAdapter;
import com.belvirix.bbk.bean.BBKfindLifeTypeAll;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;

/**生活查询*/
public class LifeQueryActivity extends ZDevActivity {
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.gridView)
	private GridView gridView;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	/**
	 * Null until the background load returns a result; the grid adapter and the click listener
	 * both index its data list.
	 */
	private BBKfindLifeTypeAll lifeTypeAll;

	@Override
	public int initLayoutView() {

		return R.layout.activity_lifequery;
	}

	@Override
	public void initData() {
		head_title.setText("生活查询");
		getData();
	}

	private void getData() {
		// 生活查询接口
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int arg0) {
				// The progress bar is hidden on every outcome. On a null result, a state other
				// than "0000", or an empty list, the grid is left with no adapter and no message
				// is shown.
				show_progressBar.setVisibility(View.GONE);
				if (lifeTypeAll != null
						&& lifeTypeAll.header.state.equals("0000")
						&& lifeTypeAll.data.size() > 0) {
					gridView.setAdapter(new LifeQueryGridViewAdapter(LifeQueryActivity.this, lifeTypeAll.data));
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKPropertyService bbkPropertyService = new BBKPropertyService();
					lifeTypeAll = bbkPropertyService.getFindLifeList();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();

	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped position, and it indexes the same list that was given to the
				// adapter. Items only exist after the adapter is set, which needs lifeTypeAll with
				// data.
				BBKfindLifeTypeAll.Data life = lifeTypeAll.data.get(arg2);
				Intent intent = new Intent(LifeQueryActivity.this,
						OnlineBuyActivity.class);
				// Passes the item's name under "head_name" and its url under "url".
				intent.putExtra("head_name", life.lifeTypeName).putExtra("url",
						life.url);
				startActivity(intent);
			}
		});
	}
}
