/*
 * Lists the service categories for the type given in the "cate" intent extra in a grid, and opens
 * ConvenienceDetailActivity for the category that is tapped. The extra chooses the title, "1" for
 * convenience services and any other value for nearby shops, and is passed to the service
 * unchanged. Loading runs in the background, and the progress bar is hidden when it ends whether
 * or not rows arrived.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.SelectCateGridViewAdapter;
import com.belvirix.bbk.bean.BBKConvenience;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;

/**
 * 便民服务的分类查询
 */
public class SelectCateActivity extends ZDevActivity {

	/** bind & field */
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.gridView)
	private GridView gridView;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;

	/**
	 * Set by the background fetch; the grid adapter and item clicks both index into its data list.
	 */
	private BBKConvenience convenience_data;
	private String cate;

	@Override
	public int initLayoutView() {
		return R.layout.activity_selectcate;
	}

	@Override
	public void initData() {
		cate = getIntent().getStringExtra("cate");
		// Precondition: the starting intent carries "cate", since equals is called on it directly.
		if (cate.equals("1"))
			head_title.setText("便民服务");
		else
			head_title.setText("周边商家");
		getData();
	}

	private void getData() {
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int status) {
				// Hidden before the result check so that a failed or empty load does not leave the
				// progress bar showing.
				show_progressBar.setVisibility(View.GONE);
				// The grid is filled only for state "0000" with at least one category; otherwise
				// it stays empty.
				if (convenience_data != null && convenience_data.header.state.equals("0000") && convenience_data.data.size() > 0) {
					gridView.setAdapter(new SelectCateGridViewAdapter(SelectCateActivity.this, convenience_data.data));
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKPropertyService propertyService = new BBKPropertyService();
					convenience_data = propertyService.getConvenieceCate(cate);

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

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectCateActivity.this, ConvenienceDetailActivity.class);
				// Grid positions map one-to-one onto convenience_data.data, because that list
				// backs the adapter.
				intent.putExtra("shopTypeId", convenience_data.data.get(position).shopTypeId);
				intent.putExtra("shopTypeName", convenience_data.data.get(position).shopTypeName);
				startActivity(intent);
			}
		});
	}

}
