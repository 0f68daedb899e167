/*
 * Shows one activity's detail page in a web view and lets the user like the activity or join or
 * leave it. Phone links on the page open a call dialog. initData reads the activity passed in the
 * intent, loads its page and sets the button labels from its isJoin and heartCountNew fields.
 * initViewListener wires the buttons and page links. Each button runs a service call as a
 * background task under a progress dialog and, on the expected state code, updates the shared
 * activity object and the button label.
 */
package com.belvirix.bbk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKActiveList;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.net.service.BBKActiveService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ProgressWebView;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

//活动详情
public class ActiveDetailActivity extends ZDevActivity {
	
	/**
	 * Comes from the intent extra named "active"; initData and every handler read it without a
	 * null check, so the extra must be present.
	 */
	private BBKActiveList.Active active;
	
	//显示web内容
	@BindID(id=R.id.detail_web_view)
	private ProgressWebView detail_web_view;
	
	@BindID(id=R.id.head_return)  //返回按钮
	private Button head_return;
	
	@BindID(id=R.id.head_title)  //标题
	private TextView head_title;

	@BindID(id=R.id.activedetail_join) //加入活动按钮
	public Button active_join;

	@BindID(id=R.id.activedetail_praise) //点赞按钮
	public Button active_praise;
	
	/**
	 * Shared by the like and join handlers; each click creates a new dialog here and the
	 * foreground step dismisses it.
	 */
	private Dialog progressDialog;

	// Handles tel: links; the link client set in initViewListener hands every link on to it.
	private WebViewClient telClient;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_activedetail;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		
		//能够显示javascript
		detail_web_view.getSettings().setJavaScriptEnabled(true);
		// Keeping this reference lets the link client set later pass links on to this tel:
		// handling.
		detail_web_view.setWebViewClient(telClient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For "tel:12345" the text from the last colon is ":12345", and dropping its first
				// character gives "12345" for the dialog.
				if (url.startsWith("tel:")) {
					String sub = url.substring(url.lastIndexOf(':'));
					if (!ZDevStringUtils.isEmpty(sub)) {
						showPhoneDialog(sub.substring(1));
					}
				}
				// Returning true for every URL means the web view never navigates to a clicked
				// link itself.
				return true;
			}
		});
		
		//获取传递值
		active = (BBKActiveList.Active) getIntent().getSerializableExtra("active");
		head_title.setText("活动详情");
		//加载网页
		detail_web_view.loadUrl(BLConstant.httpPrefix + "app/activityDetail.htm?"
				+ "activityId=" + active.activityId);
		
		// An isJoin of 1 means the user has already joined, so the button offers to leave.
		if (active.isJoin == 1) { 
			active_join.setText("退出活动");
		}else {
			active_join.setText("我要参与");
		}
		
		active_praise.setText("(" + active.heartCountNew + ")");
		
	}

	@Override
	public void initViewListener() {
		
		//点击返回按钮响应方法
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//点赞
		active_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new DialogBuildUtils(ActiveDetailActivity.this, 
                        DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在点赞").create();
                progressDialog.show();
                // The background step reports OK only for state "0005"; the count then goes up by
                // one locally rather than being reloaded, so (7) becomes (8).
                new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int status) {
						progressDialog.dismiss();
						if (status == OK) {
							active.heartCountNew ++;
							active_praise.setText("("+active.heartCountNew+")");
						}else {
							NewDataToast.makeErrorText(ActiveDetailActivity.this, "点赞失败").show();
						}
					}
                	
					@Override
					public int doBackgroundTask() {
						BBKActiveService service=new BBKActiveService();
						if("0005".equals(service.addActivityHeart(active.activityId).header.state)){
							return OK;
						}
						return FAIL;
					}
				}.execute();
			}
		});
		
		//申请加入活动
		active_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joining and leaving use the same service call; only the dialog text and the
				// local update depend on isJoin.
				if (active.isJoin ==1) {
					progressDialog = new DialogBuildUtils(ActiveDetailActivity.this, 
	                        DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在退出活动").create();
				} else {
					progressDialog = new DialogBuildUtils(ActiveDetailActivity.this, 
	                        DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在报名").create();
				}
                progressDialog.show();
                new ZDevAsyncExecutor() {
					@Override
					public void doForegroundTask(int status) {
						progressDialog.dismiss();
						if (status == OK) {
							// isJoin is flipped only after the server reports success, so a failed
							// request leaves both the flag and the label unchanged.
							if (active.isJoin == 1) {
								NewDataToast.makeSuccessText(ActiveDetailActivity.this, "已退出活动").show();
								active.isJoin = 0;
								active_join.setText("加入活动");
							}else {
								NewDataToast.makeSuccessText(ActiveDetailActivity.this, "已加入活动").show();
								active.isJoin = 1;
								active_join.setText("退出活动");
							}
						} else {
							NewDataToast.makeErrorText(ActiveDetailActivity.this, "操作出错").show();
						}
					}
                	
					@Override
					public int doBackgroundTask() {
						AppContext app = (AppContext) AppContext.getInstance();
						BBKActiveService service=new BBKActiveService();
						// Only state "0000" counts as success; the user id comes from the
						// application's current user.
						if("0000".equals(service.addCancelInActivity(active.activityId, app.user.regUserId).header.state)){
							return OK;
						}
						return FAIL;
					}
				}.execute();
			}
		});

		//网页内链接处理:返回与拨打电话
		detail_web_view.setWebViewClient(new WebViewClient () {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("TAG", url + "asdad");
				// Reaching this fixed address closes the screen; the URL is still passed on below.
				if (url.equals("http://www.baidu.com/")) {
					Log.i("TAG", url);
					finish();
				}
				
				// This page address opens the call dialog with the house phone number held in the
				// application context.
				if (url.equals(BLConstant.httpPrefix + "app/telphone")) {
					AppContext appContext = (AppContext) AppContext.getInstance();
					showPhoneDialog(appContext.userHouse.phone);
				}
				// Passing every link on means it is still checked for tel: and is never loaded by
				// the web view.
				return telClient.shouldOverrideUrlLoading(view, url);
			}
		});
		
	}
	
	/**
	 * 显示直接拨打电话对话框
	 */
	public void showPhoneDialog(final String phoneNumber) {
		new DialogBuildUtils(ActiveDetailActivity.this, DialogBuildUtils.DialogStyle.HintBtnDialog).
		setMessage("是否拨打:  " + phoneNumber)
		.setLeftButton("拨打", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dialIntent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer, so the
				// dialog's message is the only prompt before dialing.
				dialIntent.setAction(Intent.ACTION_CALL);
				dialIntent.setData(Uri.parse("tel:" + phoneNumber));
				startActivity(dialIntent);  //直接拨打电话
			}
		})
		.setRigthButton("取消", null).create().show();
	}
}
