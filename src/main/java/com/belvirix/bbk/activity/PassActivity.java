/*
 * Manages visitor passes. On start it loads the user's earlier passes in the background and shows
 * them in a ScrollListView. The header button submits a new pass for the phone number typed in
 * tell_phone. Both requests go through BBKBorrowService inside ZDevAsyncExecutor: the background
 * method stores the reply in a field and the foreground method reads that field, so the returned 0
 * carries no information. Separate progress dialogs are kept for loading and for submitting.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvirix.bbk.adapter.PassListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKPass;
import com.belvirix.bbk.net.service.BBKBorrowService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ScrollListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;

public class PassActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_service)
	private TextView head_service;

	@BindID(id = R.id.tell_phone)
	private EditText tell_phone;

	@BindID(id = R.id.pass_listView)
	private ScrollListView pass_listView;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.textView_title)
	private TextView textView_tile;

	/**
	 * Written by getData's background task and read by its foreground task. It keeps its previous
	 * value if a request throws.
	 */
	private BBKPass passList;

	private PassListViewAdapter adapyer;

	private Dialog dialog;

	private Dialog dialog2;

	@Override
	public int initLayoutView() {
		return R.layout.activity_pass;
	}

	@Override
	public void initData() {

		head_service.setText("发布");
		head_title.setText("发布访客通行证");
		dialog = new DialogBuildUtils(this, DialogStyle.ProgressDialog)
				.setMessage("正在加载...").create();

		// Tapping outside the dialog cannot close it, so it stays up until the task's foreground
		// step dismisses it.
		dialog.setCanceledOnTouchOutside(false);

		dialog2 = new DialogBuildUtils(this, DialogStyle.ProgressDialog)
				.setMessage("正在提交...").create();

		dialog2.setCanceledOnTouchOutside(false);
		getData();

	}

	private void getData() {
		dialog.show();
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int code) {
				dialog.dismiss();
				// The list is shown only when a reply exists, its state is "0000" and it holds at
				// least one result. Otherwise the dialog closes with no message and the section
				// title is unchanged.
				if (passList != null
						&& passList.header.state.equals("0000")
						&& passList.data.resultsList.size() > 0) {
					NewDataToast.makeSuccessText(PassActivity.this, "加载完成")
							.show();
					textView_tile.setText("我过去发布的放行单");
					adapyer = new PassListViewAdapter(PassActivity.this,
							passList.data.resultsList);
					pass_listView.setAdapter(adapyer);
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appContext = (AppContext) AppContext
							.getInstance();
					BBKBorrowService bbkBorrowService = new BBKBorrowService();
					// Requests page 1 with 10 entries, for the house's cell and the house record's
					// regUserId.
					passList = bbkBorrowService.getfindPassInfoByPage("10", "1",
							appContext.userHouse.cellId, null,
							appContext.userHouse.regUserId, 0);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {

		head_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.show();
				new ZDevAsyncExecutor() {

					// Lives in this anonymous executor, so each tap of the submit button gets its
					// own result field.
					BBKStringResult stringResult;

					@Override
					public void doForegroundTask(int code) {
						dialog2.dismiss();
						// On a "0000" state the success toast appears and the phone field is
						// cleared. Any other state shows the server's header.msg. A null result,
						// as after a network error, adds no message here.
						if (stringResult != null
								&& stringResult.header.state
										.equals("0000")) {
							NewDataToast
									.makeSuccessText(PassActivity.this, "成功")
									.show();
							tell_phone.setText("");
						} else if (stringResult != null) {
							NewDataToast.makeText(PassActivity.this,
									stringResult.header.msg).show();
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							AppContext appContext = (AppContext) AppContext
									.getInstance();
							BBKBorrowService bbkBorrowService = new BBKBorrowService();
							// The visitor phone is read from tell_phone when the task runs. It is
							// sent together with the house numberId and the user regUserId from
							// AppContext.
							stringResult = bbkBorrowService.postPass(
									tell_phone.getText().toString(),
									"24", appContext.userHouse.numberId,
									appContext.user.regUserId, "0", null, null);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();
			}
		});

		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PassActivity.this.finish();
			}

		});
	}

}
