/*
 * Lets a resident issue an electronic vehicle pass and lists the passes they issued before.
 * initData builds two progress dialogs, one for loading and one for submitting; touching outside
 * does not close either. It then calls getData, which loads earlier passes into pass_listView. The
 * header publish button requires a plate number, then posts phone, plate and description in the
 * background. On success the three fields are cleared; otherwise the server's message is shown.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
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
import com.lanrilor.util.ZDevStringUtils;

public class FangXingActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_service)
	private TextView head_service;

	@BindID(id = R.id.textView_title)
	private TextView textView_tile;

	@BindID(id = R.id.tell_phone)
	private EditText tell_phone;

	@BindID(id = R.id.introduction_btn)
	private EditText introduction_btn;

	@BindID(id = R.id.car_code)
	private EditText car_code;

	@BindID(id = R.id.pass_listView)
	private ScrollListView pass_listView;

	/**
	 * Created only once a non-empty history reply arrives.
	 */
	private PassListViewAdapter adapyer;

	/**
	 * Written in doBackgroundTask and read in doForegroundTask; stays null if the request throws.
	 */
	private BBKPass passList;

	/**
	 * dialog covers the history load and dialog2 the submit; each is shown before its request and
	 * dismissed in its foreground callback, whatever the outcome.
	 */
	private Dialog dialog;
	private Dialog dialog2;

	@Override
	public int initLayoutView() {
		return R.layout.activity_fang;
	}

	@Override
	public void initData() {
		head_service.setText("发布");
		head_title.setText("开具电子放行单");
		dialog=new DialogBuildUtils(FangXingActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();
		dialog.setCanceledOnTouchOutside(false);
		dialog2=new DialogBuildUtils(FangXingActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交...").create();
		dialog2.setCanceledOnTouchOutside(false);
		getData();
	}

	private void getData() {
		dialog.show();
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int result) {
				dialog.dismiss();
				if (passList != null
						&& passList.header.state.equals("0000")
						&& passList.data.resultsList.size() > 0) {

					NewDataToast.makeSuccessText(FangXingActivity.this,"加载完成").show();
					// The success toast and the list title change only when at least one earlier
					// pass came back; an empty or failed reply leaves both untouched.
					textView_tile.setText("我过去发布的放行单");
					adapyer = new PassListViewAdapter(FangXingActivity.this,
							passList.data.resultsList);
					pass_listView.setAdapter(adapyer);
				}
			}

			@Override
			public int doBackgroundTask() {

				try {
					AppContext appcontext = (AppContext) AppContext
							.getInstance();
					BBKBorrowService service = new BBKBorrowService();
					// The history request is keyed by the cell id and by the regUserId stored on
					// userHouse, while the submit below sends user.regUserId.
					passList = service.getfindPassInfoByPage("20", "1",
							appcontext.userHouse.cellId, null,
							appcontext.userHouse.regUserId, 1);

				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}

				return 0;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {

		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Only the plate number is checked; an empty phone or description is still sent.
				if (ZDevStringUtils.isEmpty(car_code.getText().toString())) {
					NewDataToast.makeText(FangXingActivity.this,"车牌号码不能为空").show();
				}else{
					dialog2.show();
					new ZDevAsyncExecutor() {
						
						// Each press of publish gets its own result field; it stays null when the
						// request throws.
						BBKStringResult stringResult;
						@Override
						public void doForegroundTask(int result) {
							dialog2.dismiss();
							// There are three outcomes. State 0000 clears the form, any other
							// state toasts header.msg, and a null result adds nothing beyond the
							// error toast from doBackgroundTask.
							if(stringResult!=null&&stringResult.header.state.equals("0000")){
								NewDataToast.makeSuccessText(FangXingActivity.this,"成功").show();
								tell_phone.setText("");
								car_code.setText("");
								introduction_btn.setText("");
							}else if(stringResult!=null){
								NewDataToast.makeText(FangXingActivity.this,stringResult.header.msg).show();
							}
						}
						
						@Override
						public int doBackgroundTask() {

							try {
								AppContext appcontext = (AppContext) AppContext.getInstance();
								BBKBorrowService service = new BBKBorrowService();
								// The form is read when the background task runs, not when the
								// button is pressed. The history list is not reloaded after a
								// successful post.
								stringResult = service
										.postPass(tell_phone.getText().toString(),"24",appcontext.userHouse.numberId,
												appcontext.user.regUserId,"1", car_code.getText().toString(),
												introduction_btn.getText().toString());
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();

				}

			}
		});

		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

}
