/*
 * Shows the members of the owner's household. On setup it builds a progress dialog that outside
 * touches cannot cancel, sets the header and starts one background load. The background step asks
 * BBKPropertyService for the family list using the house record's numberId. The foreground step
 * then dismisses the dialog and either fills the scroll list through a FamilyListViewAdapter or
 * toasts the server's message.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.adapter.FamilyListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKMyHouseFamily;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ScrollListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

public class MyHouseActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.myhouse_listView)
	private ScrollListView myhouse_listView;
	/**
	 * Created in initData before getData runs, because getData shows it straight away.
	 */
	private Dialog dialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_myhouse;
	}

	@Override
	public void initData() {
		dialog = new DialogBuildUtils(MyHouseActivity.this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage(
				"正在加载...").create();
		head_title.setText("我的家里都有谁");
		dialog.setCanceledOnTouchOutside(false);
		getData();
	}

	/**
	 * 获取家庭成员
	 */
	private void getData() {
		dialog.show();
		new ZDevAsyncExecutor() {

			// Written by doBackgroundTask and read by doForegroundTask; it stays null when the
			// network call throws.
			BBKMyHouseFamily houseFamily = null;

			@Override
			public void doForegroundTask(int result) {
				dialog.dismiss();
				// The list is filled only for state 0000 with at least one member. A 0000 reply
				// with an empty list falls to the next branch and toasts header.msg. A null result
				// shows nothing here beyond dismissing the dialog.
				if (houseFamily != null
						&& houseFamily.header.state.equals("0000")
						&& houseFamily.data.size() > 0) {
					NewDataToast.makeSuccessText(MyHouseActivity.this, "加载成功")
							.show();
					myhouse_listView.setAdapter(new FamilyListViewAdapter(
							MyHouseActivity.this, houseFamily.data));
				} else if (houseFamily != null) {
					NewDataToast
							.makeText(MyHouseActivity.this, houseFamily.header.msg)
							.show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext
							.getInstance();
					BBKPropertyService service = new BBKPropertyService();
					houseFamily = service.getMyhouseFamily(appContext.userHouse.numberId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// The returned code is ignored, since doForegroundTask decides only from
				// houseFamily.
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

	}
}
