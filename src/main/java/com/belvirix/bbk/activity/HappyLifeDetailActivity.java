/*
 * Loads one publication's HTML by the "id" extra and renders it in a WebView. initData reads the
 * id and starts getData. getData fetches the content in the background into the shared content
 * field; the foreground step then hides the progress dialog and passes content to bindDataToView,
 * whatever status was returned.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BBKHappyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.ProgressWebView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * 悦生活详情
 * */
public class HappyLifeDetailActivity extends ZDevActivity {
	
	//头部返回事件
	@BindID(id=R.id.head_return)
	private Button head_return;
	
	//头部文本
	@BindID(id=R.id.head_title)
	private TextView head_title;
	
	//详情内容
	@BindID(id=R.id.webView)
	private ProgressWebView webView;
	
	/**
	 * Passed with the HTML to loadDataWithBaseURL.
	 */
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	private Dialog progressDialog;
	
	//悦生活详情内容id
	private String id;
	/**
	 * Written by the background task and read by the foreground task.
	 */
	private String content;
	@Override
	public int initLayoutView() {
		return R.layout.activity_happydetail;
	}

	@Override
	public void initData() {
		head_title.setText("悦生活");
		// Throws if the Intent carries no extras; HappyLifeActivtiy always puts "id".
		id = getIntent().getExtras().getString("id");
		progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		progressDialog.setCanceledOnTouchOutside(false);
		getData();
	}
	
	private void getData(){
		progressDialog.show();
		new ZDevAsyncExecutor() {
			
			@Override
			public void doForegroundTask(int status) {
				progressDialog.dismiss();
				// Runs without checking status, so content may be null after a network error.
				bindDataToView(content);
			}
			
			@Override
			public int doBackgroundTask() {
				try{
				 BBKHappyService service = new BBKHappyService();
				 content = service.getHappyDetail(id);
				 if(ZDevStringUtils.isEmpty(content)){
					 return OK;
				 }
				}catch(NetConnectErrorException e){
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}
	
	private void bindDataToView(String html){
		// Enables JavaScript and fits the page into a single column at overview zoom, with zooming
		// allowed.
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// A null base URL means relative links in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
	}
	
	

	@Override
	public void initViewListener() {
		//头部返回事件
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
