/*
 * Shows the details of one complaint and lets the user rate how it was handled. initData builds
 * the submit dialog, reads the work id from the Intent and calls getData. getData fetches the
 * detail into suitData in its background step. Its foreground step then fills the views from
 * suitData when the header state is "0000". The commit button sends the comment and both star
 * ratings on a second task whose response lands in stringResult, and the form is locked on
 * success.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.bbk.adapter.SuitImgFlowAdapter;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKSuitDetial;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;

import java.text.DateFormat;
import java.util.Date;

public class SuitDetailActivity extends ZDevActivity {
	
	@BindID(id = R.id.head_return)
	private Button head_return;
	
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@BindID(id = R.id.repairs_time)
	private TextView repairs_time;
	
	@BindID(id = R.id.repairs_type)
	private TextView repairs_type;
	
	@BindID(id = R.id.repairs_mx)
	private TextView repairs_mx;
	
	@BindID(id = R.id.repairs_zp)
	private GridView repairs_zp;
	
	@BindID(id = R.id.zhuguan_tv)
	private TextView zhuguan_tv;
	
	@BindID(id = R.id.zhuren_tv)
	private TextView zhuren_tv;
	
	@BindID(id = R.id.repairs_fo)
	private LinearLayout repairs_fo;
	
	@BindID(id = R.id.repairs_two)
	private LinearLayout repairs_two;
	
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	
	@BindID(id = R.id.pingjia_btn)
	private LinearLayout pingjia_btn;
	
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;
	
	@BindID(id = R.id.rb_service_zl)
	private RatingBar rb_service_zl;
	
	@BindID(id = R.id.rb_service_td)
	private RatingBar rb_service_td;
	
	@BindID(id = R.id.weixiu_name)
	private TextView weixiu_name;
	
	@BindID(id = R.id.weixiu_time)
	private TextView weixiu_time;
	
	@BindID(id = R.id.userRecontent_et)
	private EditText userRecontent_et;
	
	/**
	 * Progress dialog shown only while a rating is being submitted; the initial load uses
	 * show_progressBar instead.
	 */
	private Dialog dialog;
	
	/**
	 * Work id from the "repairWorkId" extra, used both to load the detail and to submit the
	 * rating; stays null if the extra is absent.
	 */
	private String suitWorkId;
	
	/** 投诉详情 **/
	private BBKSuitDetial suitData;
	
	/**
	 * Response of the rating submission, written by the commit task's background step and read by
	 * its foreground step.
	 */
	private BBKStringResult stringResult;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_detailsuit;
	}

	@Override
	public void initData() {
		// Built once here so every commit click can show the same dialog;
		// setCanceledOnTouchOutside(false) keeps it up until the foreground step dismisses it.
		dialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog)
		.setMessage("正在提交评论...").create();
		dialog.setCanceledOnTouchOutside(false);
		
		suitWorkId = getIntent().getStringExtra("repairWorkId");
		head_title.setText("投诉建议");
		getData();
	}

	private void getData() {
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int result) {
				// The spinner is hidden before the success check, so it disappears whether or not
				// the load worked.
				show_progressBar.setVisibility(View.GONE);
				
				// The null check comes first so header is never read from a failed load; any state
				// other than "0000" leaves the layout's default contents.
				if(suitData != null && suitData.header.state.equals("0000")) {
					// starttime is passed straight to Date(String), so it must be a date string such as
					// "2015/03/07 14:05:00"; a form that Date cannot parse throws.
					Date date = new Date(suitData.data.starttime);
					repairs_time.setText(DateFormat.getDateTimeInstance().format(date));
					
					repairs_type.setText(suitData.data.suitTypeName);
					
					repairs_mx.setText(suitData.data.suitContent);
					
					// An empty image list leaves the grid with no adapter at all.
					if(suitData.data.imgList.size()>0) {
						repairs_zp.setAdapter(new SuitImgFlowAdapter(SuitDetailActivity.this, suitData.data.imgList));
					}
					
					zhuguan_tv.setText(suitData.data.suitReply.replyContent);
					
					zhuren_tv.setText(suitData.data.suitReply.replyContent2);
					
					// suitStateId arrives as a string and must be numeric, otherwise parseInt
					// throws; values other than 0, 1 and 2 match no case and change nothing.
					switch(Integer.parseInt(suitData.data.suitStateId)) {
					// State 0 has no reply yet, so both the reply and the rating sections are
					// hidden.
					case 0:
						repairs_two.setVisibility(View.GONE);
						repairs_fo.setVisibility(View.GONE);
						break;
					// State 1 shows the reply time and leaves the ratings and comment editable so
					// the user can submit.
					case 1:
						repairs_fo.setVisibility(View.GONE);
						Date date1 = new Date(suitData.data.suitReply.replyTime);
						weixiu_time.setText(DateFormat.getDateTimeInstance().format(date1));
						repairs_fo.setVisibility(View.VISIBLE);
						break;
					// State 2 shows the rating already given, read-only, and removes the commit
					// button.
					case 2:
						Date date2 = new Date(suitData.data.suitReply.replyTime);
						weixiu_time.setText(DateFormat.getDateTimeInstance().format(date2));
						userRecontent_et.setText(suitData.data.userRecontent);
						userRecontent_et.setEnabled(false);
						commit_btn.setVisibility(View.GONE);
						// Index 0 feeds rb_service_zl and index 1 feeds rb_service_td, the same
						// order the commit builds its "0,..;1,.." string in; a score of "4" shows
						// as 4.0 stars.
						rb_service_zl.setRating(Float.parseFloat(suitData.data.suitResult.get(0).score));
						rb_service_zl.setIsIndicator(true);
						rb_service_td.setRating(Float.parseFloat(suitData.data.suitResult.get(1).score));
						rb_service_td.setIsIndicator(true);
						break;
					}
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BBKPropertyService serv = new BBKPropertyService();
					// Runs off the UI thread; the result is handed to doForegroundTask through the
					// field, so a failed call leaves suitData as it was.
					suitData = serv.getSuitDetial(suitWorkId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// The return code carries no status; doForegroundTask judges success from suitData
				// alone.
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
		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shown before the task starts and dismissed first thing in its foreground step,
				// whatever the outcome.
				dialog.show();
				new ZDevAsyncExecutor() {

					@Override
					public void doForegroundTask(int result) {
						dialog.dismiss();
						// On a null or non-"0000" response only the dialog is dismissed, so the
						// form stays editable for another try.
						if (stringResult != null
								&& stringResult.header.state.equals("0000")) {
							NewDataToast.makeSuccessText(SuitDetailActivity.this,
									"评价成功").show();
							rb_service_zl.setIsIndicator(true);
							rb_service_td.setIsIndicator(true);
							userRecontent_et.setEnabled(false);
							commit_btn.setVisibility(View.GONE);
						}
					}

					@Override
					public int doBackgroundTask() {
						try {
							BBKPropertyService serv = new BBKPropertyService();
							// The (int) cast truncates each rating, so 4.5 and 3.0 stars are sent
							// as "0,4;1,3".
							stringResult = serv.tousuPingjia(userRecontent_et.getText().toString(), suitWorkId, 
									"0,"+(int)rb_service_zl.getRating()+";1,"+(int)rb_service_td.getRating());
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();
				
			}
		});
	}

}
