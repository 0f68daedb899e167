/*
 * Lets the signed-in user book a celebration service. It shows their name, phone, address and
 * avatar from the AppContext singleton. They pick a date in a calendar dialog, type a message, and
 * the booking is sent through BBKOrderService in a ZDevAsyncExecutor task. The date is passed
 * around as a "yyyy-MM-dd" string: showTilePicker writes it into time_tv, and the commit handler
 * reads it back, parses it with StrToDate and compares it with today's date from getNowDate before
 * sending. Other buttons open the booking list, a fee-standard web page and a call prompt for the
 * property phone.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKOrderService;
import com.belvirix.longxing.R;
import com.squareup.timessquare.CalendarPickerView;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;
import com.lanrilor.util.ZDevStringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderServiceActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_service)
	private TextView head_service;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.user_name)
	private TextView username;

	@BindID(id = R.id.user_add)
	private TextView userbuild;

	@BindID(id = R.id.head_img)
	private ImageView head_img;

	@BindID(id = R.id.phone_btn)
	private ImageButton phone_btn;

	@BindID(id = R.id.commit_btn)
	private ImageButton commit_btn;

	@BindID(id = R.id.wuye_message_edt)
	private EditText wuye_message_edt;
	@BindID(id = R.id.picker_time)
	private LinearLayout picker_time;

	@BindID(id = R.id.time_tv)
	private EditText time_tv;

	@BindID(id = R.id.shoufei_btn)
	private Button shoufei_btn;

	/**
	 * Both dialog fields are rebuilt on every showTilePicker call. The confirm button reads the
	 * chosen date from dialogView, so dialogView must always be the picker inside the dialog
	 * currently on screen.
	 */
	private Dialog theDialog;

	private CalendarPickerView dialogView;

	/**
	 * Holds the value from the most recent getNowDate call and is overwritten each time that
	 * method runs.
	 */
	private Date nowdate;

	@Override
	public int initLayoutView() {
		return R.layout.activity_orderservice;
	}

	@Override
	public void initData() {
		initUserinfo();
	}

	/**
	 * Parses a "yyyy-MM-dd" string into a Date at local midnight. On a ParseException it prints
	 * the stack trace and returns null. DateFormat.parse(String) reads from the start of the text,
	 * so any trailing characters after a valid date are ignored.
	 */
	public static Date StrToDate(String str) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private void initUserinfo() {

		head_title.setText("家有喜事");
		head_service.setText("我的预约");

		AppContext app = (AppContext) AppContext.getInstance();
		// Shows the user as name followed by the mobile number in parentheses.
		username.setText(app.user.regUserName + "(" + app.user.mobileNo + ")");
		// The address is the cell, building and number names joined by single spaces.
		userbuild.setText(app.userHouse.cellName + " "
				+ app.userHouse.buildingName + " " + app.userHouse.numberName);
		// The avatar is loaded only when photoFull is non-empty, with "_200" appended to its URL.
		// One placeholder image is shown while loading and another if the load fails.
		if (!ZDevStringUtils.isEmpty(app.user.photoFull)) {

			ZImgLoaders.with(this).prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(app.user.photoFull + "_200").into(head_img).start();
		}

	}

	@Override
	public void initViewListener() {

		// 头部返回按钮事件
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderServiceActivity.this.finish();
			}

		});

		head_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderServiceActivity.this,
						OrderServiceMyActivity.class);
				startActivity(intent);
			}
		});

		// The text field and the surrounding picker_time layout both open the same picker, so a
		// tap on either behaves the same.
		time_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTilePicker();
			}
		});

		shoufei_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderServiceActivity.this,
						OnlineBuyActivity.class);
				intent.putExtra("head_name", "收费标准");
				// OnlineBuyActivity receives the page title as "head_name" and the page address as
				// "url".
				intent.putExtra("url",
						BLConstant.httpPrefix + "app/celebrationItemsList.htm?accessId=ACCESS_ID_PLACEHOLDER");
				startActivity(intent);

			}
		});

		picker_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTilePicker();
			}
		});

		commit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both inputs are captured as finals here, so the background task sends the values
				// as they were at tap time, even if the fields change afterwards.
				final String starttime = time_tv.getText().toString();
				final String message = wuye_message_edt.getText().toString();

				// Checks run in this order: empty date, empty message, then a date before today.
				// The first failing check shows a toast and nothing is sent.
				if (ZDevStringUtils.isEmpty(starttime)) {

					NewDataToast.makeErrorText(OrderServiceActivity.this,
							"请选择预约时间").show();

				} else if (ZDevStringUtils.isEmpty(message)) {

					NewDataToast.makeErrorText(OrderServiceActivity.this,
							"请输入留言").show();

				} else if (StrToDate(time_tv.getText().toString()).before(getNowDate())) {
					NewDataToast.makeErrorText(OrderServiceActivity.this,
							"请选择正确的预约时间").show();
				} else {
					// The progress dialog is dismissed first in doForegroundTask, so it closes on
					// success and on failure alike.
					final Dialog progressDialog = new DialogBuildUtils(
							OrderServiceActivity.this,
							DialogStyle.ProgressDialog).setMessage("正在预约")
							.create();
					progressDialog.show();
					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int code) {
							progressDialog.dismiss();
							// On success, the dialog's confirm button clears both fields and
							// closes the activity. On failure, only a toast appears and the input
							// is kept so the user can retry.
							if (OK == code) {

								new DialogBuildUtils(OrderServiceActivity.this,
										DialogStyle.HintBtnDialog)
										.setTitle("提示:")
										.setMessage(
												"您已经预约成功，我们的客服顾问将在最快的时间内给您回电")
										.setLeftButton("确定", new OnClickListener() {

											@Override
											public void onClick(View v) {
												time_tv.setText("");
												wuye_message_edt.setText("");
												OrderServiceActivity.this.finish();
											}
										}).create().show();

							} else {
								NewDataToast.makeErrorText(
										OrderServiceActivity.this, "预约失败,请重试..")
										.show();
							}
						}

						@Override
						public int doBackgroundTask() {

							AppContext app = (AppContext) AppContext
									.getInstance();

							BBKOrderService orderService = new BBKOrderService();
							// The int returned here is what the foreground callback compares with
							// OK. A reply header state of "0000" maps to OK, and any other state
							// maps to FAIL.
							return "0000".equals(orderService
									.addCelebrationInfo(app.user.regUserId,
											message, starttime,
											app.userHouse.cellId).header.state) ? OK
									: FAIL;
						}
					}.execute();
				}
			}
		});

		phone_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext app = (AppContext) AppContext.getInstance();
				// The call dialog appears only when the house record has a non-empty phone;
				// otherwise the tap does nothing.
				if (!ZDevStringUtils.isEmpty(app.userHouse.phone)) {
					showPhoneDialog(app.userHouse.phone);
				}
			}
		});
	}

	/**
	 * 显示日历选择器
	 */
	private void showTilePicker() {
		// The picker covers one year before and one year after now, and today is selected at
		// first. Past dates can be picked, but the commit check rejects them.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);

		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		dialogView = (CalendarPickerView) this.getLayoutInflater().inflate(
				R.layout.dialog, null, false);

		dialogView.init(lastYear.getTime(), nextYear.getTime()).withSelectedDate(new Date());

		// Width wraps the content and height is fixed at 580 pixels, since ViewGroup.LayoutParams
		// sizes are in pixels.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 580);
		dialogView.setLayoutParams(params);

		theDialog = new DialogBuildUtils(this, DialogStyle.HintBtnDialog)
				.setTitle("请选择预约日期:").setContentView(dialogView)
				.setLeftButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						// Formats with the same "yyyy-MM-dd" pattern that StrToDate parses, so the
						// two patterns must stay the same. The cancel button has a null listener
						// and writes nothing.
						String timeString = sdf.format(new Date(dialogView
								.getSelectedDate().getTime()));
						time_tv.setText(timeString);
					}
				}).setRigthButton("取消", null).create();

		// fixDialogDimens runs from the show listener, so it is called only once the dialog is on
		// screen, not while it is being built.
		theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialogView.fixDialogDimens();
			}
		});

		theDialog.show();
	}

	/**
	 * 拨打电话对话框
	 * 
	 * @param phoneNumber
	 *            拨打的号码
	 */
	private void showPhoneDialog(final String phoneNumber) {
		new DialogBuildUtils(this, DialogStyle.HintBtnDialog).setTitle("提示")
				.setMessage("是否拨打:" + phoneNumber)
				.setLeftButton("拨打", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which on Android requires the CALL_PHONE permission.
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();

	}

	/**
	 * Formats the current time as "yyyy-MM-dd" and parses it back, which truncates it to today's
	 * local midnight. This makes the commit check compare whole days.
	 */
	private Date getNowDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		nowdate = StrToDate(df.format(System.currentTimeMillis()));
		return nowdate;
	}

}
