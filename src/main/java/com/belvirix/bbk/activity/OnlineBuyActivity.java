/*
 * Shows a web page in a ProgressWebView, taking the header title, page address and shop
 * coordinates from the launching intent's extras. A WebViewClient intercepts every navigation.
 * tel: links and addresses ending in app/telphone open a confirm-to-call dialog. Addresses ending
 * in app/shopMap open MapActivity with the stored coordinates, and any other address is loaded in
 * the same view.
 */
package com.belvirix.bbk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.ProgressWebView;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * 在线购物界面
 */
public class OnlineBuyActivity extends ZDevActivity {

	@BindID(id = R.id.detail_web_view)
	private ProgressWebView detail_web_view;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private Button head_return;

	private String head_name;

	private String url;

	/**
	 * Kept as strings from the intent and passed unchanged to MapActivity; this class never parses
	 * them.
	 */
	private String latitude;

	private String longitude;

	@Override
	public int initLayoutView() {
		return R.layout.activity_onlinebuy;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {

		detail_web_view.getSettings().setJavaScriptEnabled(true);

		// Extras are read once here, so the title shown and the coordinates forwarded are those of
		// the launching intent.
		head_name = getIntent().getStringExtra("head_name");
		url = getIntent().getStringExtra("url");
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");

		head_title.setText(head_name);

		// WebView并不支持网页里面所有的JS特效，必须经过处理才能执行，打开JavaScript权限就是这样的。
		detail_web_view.getSettings().setJavaScriptEnabled(true);

		// 打开DomStorage缓存，需要在网页上执行JavaScript脚本的时候，浏览器才会缓存数据
		detail_web_view.getSettings().setDomStorageEnabled(true);
		detail_web_view.getSettings().setAllowFileAccess(true);

		WebSettings settings = detail_web_view.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true); // 支持缩放
		settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		settings.setLoadWithOverviewMode(true);
		detail_web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// For tel:12345, lastIndexOf(':') is 3, the first substring gives :12345 and the
				// second drops the colon, leaving 12345 for the dialog.
				if (url.startsWith("tel:")) {// 调用拨号程序
					if (!ZDevStringUtils.isEmpty(url.substring(url
							.lastIndexOf(':')))) {
						String phone = url.substring(url.lastIndexOf(':'))
								.substring(1);
						showPhoneDialog(phone);
					}

				} else if (url.endsWith("app/telphone")) {// 调用拨号程序

					AppContext appContext = (AppContext) AppContext
							.getInstance();
					showPhoneDialog(appContext.userHouse.phone);
				} else if (url.endsWith("app/shopMap")) {

					
					 Intent intent = new Intent(OnlineBuyActivity.this,
							 MapActivity.class);

					 intent.putExtra("latitude", latitude);
					 intent.putExtra("longitude", longitude);
					 startActivity(intent);
				}
				else {
					// Loading here keeps ordinary navigation inside this WebView instead of
					// handing it to another app.
					view.loadUrl(url);
				}

				// true is returned on every path, so the WebView never loads an intercepted
				// address on its own; only the else branch loads anything.
				return true;

			}
		});

		detail_web_view.loadUrl(url);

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

	/**
	 * 是否拨打电话
	 * 
	 * @param phoneNumber
	 */
	public void showPhoneDialog(final String phoneNumber) {

		// The same confirm-then-call flow as the main screen: ACTION_CALL with the tel: scheme,
		// sent only after 拨打 is pressed.
		DialogBuildUtils buildUtils = new DialogBuildUtils(
				OnlineBuyActivity.this,
				DialogBuildUtils.DialogStyle.HintBtnDialog);
		buildUtils.setTitle("提示:").setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();
	}
}
