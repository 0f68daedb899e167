/*
 * Shows the signed-in user's name, phone, house and photo, then loads and lists the user's parcels
 * under a count drawn in large red digits. initData fills the header from the AppContext user and
 * userHouse, then starts one background request. That request stores its reply in emsData, and
 * doForegroundTask renders it. The buttons open a web page for parcel lookup through
 * OnlineBuyActivity, open HistoryEmsActivity, or close the screen.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.bbk.adapter.EmsListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKEms;
import com.belvirix.bbk.net.service.BBKEMSService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

/**
 * 物属-->我的快递
 */
public class EMSActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.user_name)
	private TextView username;

	@BindID(id = R.id.user_build)
	private TextView userbuild;

	@BindID(id = R.id.head_img)
	private ImageView head_img;

	@BindID(id = R.id.ems_num)
	private TextView ems_num;

	@BindID(id = R.id.ems_inquire)
	private Button ems_inquire;

	@BindID(id = R.id.history_btn)
	private Button history_btn;

	@BindID(id = R.id.listView)
	private ListView content_listView;

	/**
	 * Written by doBackgroundTask and read by doForegroundTask; stays null if the request throws.
	 */
	private BBKEms emsData;

	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;

	@Override
	public int initLayoutView() {
		return R.layout.activity_ems;
	}

	@Override
	public void initData() {
		head_title.setText("我的快递");
		initUserinfo();
		getData();
	}

	private void initUserinfo() {

		AppContext appContext = (AppContext) AppContext.getInstance();

		// The nickname is preferred; when it is empty the registered user name is shown instead,
		// and either is followed by the mobile number in parentheses.
		if (!ZDevStringUtils.isEmpty(appContext.user.nickName)) {
			username.setText(appContext.user.nickName + "("
					+ appContext.user.mobileNo + ")");
		} else
			username.setText(appContext.user.regUserName + "("
					+ appContext.user.mobileNo + ")");

		// Cell, building and number names are joined with single spaces.
		userbuild.setText(appContext.userHouse.cellName + " "
				+ appContext.userHouse.buildingName + " "
				+ appContext.userHouse.numberName);

		// The photo loads only when a URL is present, showing one image while loading and another
		// on error; otherwise head_img keeps its layout image.
		if (!ZDevStringUtils.isEmpty(appContext.user.photoFull)) {
			ZImgLoaders
					.with(this)
					.prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(appContext.user.photoFull)
					.into(head_img).start();
		}
	}

	private void getData() {
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int result) {
				show_progressBar.setVisibility(View.GONE);
				// Nothing is rendered unless the header state is 0000 and resultsList has at least
				// one entry; the progress bar is hidden either way.
				if (emsData != null && emsData.header.state.equals("0000")
						&& emsData.data.resultsList.size() > 0) {
					// The count line is built in three steps. setText resets the text, textColor
					// appends the styled total, and append adds the plain suffix. With a total of
					// 3, only the 3 is red and large.
					if (!ZDevStringUtils.isEmpty(emsData.data.totalRecord)) {
						ems_num.setText("您有");
						textColor(ems_num, emsData.data.totalRecord);
						ems_num.append("个快递");
					}
					content_listView.setAdapter(new EmsListViewAdapter(
							EMSActivity.this, emsData.data.resultsList));
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext appcontxt = (AppContext) AppContext
							.getInstance();
					BBKEMSService service = new BBKEMSService();
					// Uses the same AppContext cell id and mobile number that initUserinfo
					// displays, so the list belongs to the user shown in the header.
					emsData = service.getMyEMSList(99999, 1,
							appcontxt.userHouse.cellId, appcontxt.user.mobileNo,0);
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
			public void onClick(View arg0) {
				finish();
			}
		});

		ems_inquire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EMSActivity.this,
						OnlineBuyActivity.class);
				// Passes a title and a web address to the opened activity as the extras head_name
				// and url.
				intent.putExtra("head_name", "快递查询").putExtra("url",
						"http://m.kuaidi100.com");
				startActivity(intent);

			}
		});

		history_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(EMSActivity.this,
						HistoryEmsActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Appends text, not replaces, in red at an absolute size of 50 px; the spans run from 0 to
	 * text.length() with EXCLUSIVE_EXCLUSIVE, so text appended afterwards does not inherit the style.
	 */
	public void textColor(TextView textView, String text) {

		// An empty text gives zero-length spans and appends nothing visible.
		SpannableStringBuilder wordtoSpan = new SpannableStringBuilder(text);
		wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		wordtoSpan.setSpan(new AbsoluteSizeSpan(50), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.append(wordtoSpan);
	}

}
