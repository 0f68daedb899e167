/*
 * Shows one repair order, fetched by the id passed in the intent, and lets the user rate the
 * finished work. getData loads the detail off the UI flow; its foreground step fills the views and
 * picks which sections stay visible from the order's stateSort (1 to 4). The commit button sends
 * four star scores and a comment, then locks the form on success. Both background tasks hand their
 * results to the foreground step through the fields repairsData and stringResult, and tapping the
 * repairman's name offers to call the stored mobile number.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.bbk.adapter.RepairsImgFlowAdapter2;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.bean.BBKRepairDetial;
import com.belvirix.bbk.net.service.BBKPropertyService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.DateFormat;
import java.util.Date;

public class RepairsDetailActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	/**
	 * Progress dialog shown only while a comment submit is in flight.
	 */
	private Dialog dialog;
	/**
	 * Read once in initData; both the detail request and the rating submit send it.
	 */
	private String repairWorkId;
	/**
	 * Written by getData's background task and read by its foreground step and by the name click
	 * listener.
	 */
	private BBKRepairDetial repairsData;
	/**
	 * Result of the last rating submit; null when the request threw.
	 */
	private BBKStringResult stringResult;
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	@BindID(id = R.id.repairs_time)
	private TextView repairs_time;
    @BindID(id = R.id.repairs_type)
    private TextView repairs_type;
   
    
	@BindID(id = R.id.repairs_mx)
	private TextView repairs_mx;
    @BindID(id = R.id.repairs_zp)
    private GridView repairs_zp;
    @BindID(id = R.id.repairs_zp1)
    private ImageView repairs_zp1;
  
    
    
    
	@BindID(id = R.id.reply_tv)
	private TextView reply_tv;
	@BindID(id = R.id.weixiu_name)
	private TextView weixiu_name;
	@BindID(id = R.id.weixiu_time)
	private TextView weixiu_time;
	@BindID(id = R.id.wx_wc)
	private TextView wx_wc;
	@BindID(id = R.id.wx_fy)
	private TextView wx_fy;
	@BindID(id = R.id.wc_time)
	private TextView wc_time;
	
	@BindID(id = R.id.wx_jg)
	private TextView wx_jg;
	
	
	@BindID(id = R.id.repairs_two)
	private LinearLayout repairs_two;
	@BindID(id = R.id.repairs_shree)
	private LinearLayout repairs_three;
	@BindID(id = R.id.repairs_fo)
	private LinearLayout repairs_fo;
	
	
	
	@BindID(id = R.id.pingjia_btn)
	private LinearLayout pingjia_btn;
	
	@BindID(id = R.id.rb_service_zl)
	private RatingBar rb_service_zl;
	@BindID(id = R.id.rb_service_td)
	private RatingBar rb_service_td;
	@BindID(id = R.id.rb_service_js)
	private RatingBar rb_service_js;
	@BindID(id = R.id.rb_service_jg)
	private RatingBar rb_service_jg;
	@BindID(id = R.id.userRecontent_et)
	private EditText userRecontent_et;
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;
	
	
	
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_detailrepairs;
	}

	@Override
	public void initData() {

		// Built once and reused for every submit; the outside-touch guard below keeps it up until
		// the request finishes.
		dialog = new DialogBuildUtils(this,DialogBuildUtils.DialogStyle.ProgressDialog)
				.setMessage("正在提交评论...").create();
		dialog.setCanceledOnTouchOutside(false);

		// Must be set before getData runs, since the background request reads it.
		repairWorkId = getIntent().getStringExtra("repairWorkId");

		head_title.setText("报修单");
		getData();

	}

	
	private void getData() {

		// The fetch runs in doBackgroundTask and stores its answer in repairsData;
		// doForegroundTask then renders it.
		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int status) {
				// Hidden whether or not the request succeeded, so a failed load leaves the
				// layout's default views showing.
				show_progressBar.setVisibility(View.GONE);
				// A null result (network error) or any header state other than "0000" skips all
				// filling.
				if (repairsData != null&& repairsData.header.state.equals("0000")) {
					// starttime is a date string read by Date(String), such as "2015/03/07 14:05:00", and is shown in
					// the device's default locale format.
					Date dates1 = new Date(repairsData.data.starttime);
					                         
					repairs_time.setText(DateFormat.getDateTimeInstance().format(dates1));
					repairs_type.setText(repairsData.data.typeName);
					repairs_mx.setText(repairsData.data.repairContent);
					
					//图片加载部分
					
					
					if(repairsData.data.imgList.size()>0){
						
						// An empty image list sets no adapter, so the grid stays empty.
						repairs_zp.setAdapter(new RepairsImgFlowAdapter2(RepairsDetailActivity.this,repairsData.data.imgList));
						
					}

					
					// stateSort picks how many sections to show: 1 hides all three later sections,
					// 2 hides three and fo, 3 and 4 hide none, and any other number hides nothing
					// and fills nothing.
					switch (Integer.parseInt(repairsData.data.stateSort)) {
					// Only the basic time, type and content filled above are shown.
					case 1:
                          repairs_two.setVisibility(View.GONE);
                          repairs_three.setVisibility(View.GONE);
                          repairs_fo.setVisibility(View.GONE);
                          
						break;
					// Only the repairman section (repairs_two) is shown, filled from the first run
					// entry.
					case 2:
					      
						 repairs_three.setVisibility(View.GONE);
						 repairs_fo.setVisibility(View.GONE);
					      
							// With a number, name "A" and mobile "555" show as "A(555)"; without
							// one the drawables are cleared and only the name shows.
							if(!ZDevStringUtils.isEmpty(repairsData.data.mobileNo)){
								weixiu_name.setText(repairsData.data.repairmanName+"("+repairsData.data.mobileNo+")");		
								}else{
								weixiu_name.setCompoundDrawables(null, null, null, null);
								weixiu_name.setText(repairsData.data.repairmanName);
							}	
					 	
					      // Run entry 0 holds the reply text and the time shown in weixiu_time;
					      // cases 3 and 4 also read entry 1 for wx_wc.
					      if(!ZDevStringUtils.isEmpty(repairsData.data.repairRunList.get(0).runContent)){
					    	  reply_tv.setText("客服回复："+repairsData.data.repairRunList.get(0).runContent);
					    	  }else{
					    		  reply_tv.setVisibility(View.GONE);
					    	  }
					      Date dates4 = new Date(repairsData.data.repairRunList.get(0).starttime);
					      weixiu_time.setText(DateFormat.getDateTimeInstance().format(dates4));
						break;
					// Adds the completion section: entry 1's content, the cost and the
					// after-repair photo, while the rating form stays editable.
					case 3:
					      
						if(!ZDevStringUtils.isEmpty(repairsData.data.repairRunList.get(0).runContent)){
							reply_tv.setText("客服回复："+repairsData.data.repairRunList.get(0).runContent);
							}else{
								reply_tv.setVisibility(View.GONE);
							}
					    
						
						if(!ZDevStringUtils.isEmpty(repairsData.data.mobileNo)){
							weixiu_name.setText(repairsData.data.repairmanName+"("+repairsData.data.mobileNo+")");		
							}else{
							weixiu_name.setCompoundDrawables(null, null, null, null);
							weixiu_name.setText(repairsData.data.repairmanName);
						}
						
						
						
						Date dates2 = new Date(repairsData.data.repairRunList.get(0).starttime);
						weixiu_time.setText(DateFormat.getDateTimeInstance().format(dates2));
						wx_wc.setText(repairsData.data.repairRunList.get(1).runContent);
						// Appends to the layout's label text, so a label "X" and cost "30" give
						// "X:30".
						wx_fy.append(":"+repairsData.data.cost);
						if(!ZDevStringUtils.isEmpty(repairsData.data.imgUrlAfterRepair)){
							
							// The suffix is appended to the stored URL, so "p.jpg" is requested as
							// "p.jpg_200"; placeholder and error images cover loading and failure.
							ZImgLoaders.with(RepairsDetailActivity.this).prepare()
							.placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
							.load(repairsData.data.imgUrlAfterRepair+"_200").into(repairs_zp1).start();
							
						}
						
						
						break;
					// A rated order: the same views as case 3, plus the saved comment and scores
					// shown read-only with the commit button hidden.
					case 4:
                         
						if(!ZDevStringUtils.isEmpty(repairsData.data.repairRunList.get(0).runContent)){
							reply_tv.setText("客服回复："+repairsData.data.repairRunList.get(0).runContent);
							}else{
							reply_tv.setVisibility(View.GONE);
						}
						
                    
                    if(!ZDevStringUtils.isEmpty(repairsData.data.mobileNo)){
                    	weixiu_name.setText(repairsData.data.repairmanName+"("+repairsData.data.mobileNo+")");		
				    }else{
					weixiu_name.setCompoundDrawables(null, null, null, null);
					weixiu_name.setText(repairsData.data.repairmanName);
					}
										
					Date dates3 = new Date(repairsData.data.repairRunList.get(0).starttime);
					weixiu_time.setText(DateFormat.getDateTimeInstance().format(dates3));
					wx_wc.setText(repairsData.data.repairRunList.get(1).runContent);
					wx_fy.append(":"+repairsData.data.cost);
					if(!ZDevStringUtils.isEmpty(repairsData.data.imgUrlAfterRepair)){
						ZImgLoaders.with(RepairsDetailActivity.this).prepare()
						.placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
						.load(repairsData.data.imgUrlAfterRepair+"_200").into(repairs_zp1).start();
					}
					userRecontent_et.setText(repairsData.data.userRecontent);
					userRecontent_et.setEnabled(false);
					commit_btn.setVisibility(View.GONE);
					
					// Results 0 to 3 fill the bars in the same order the submit string numbers
					// them (zl, td, js, jg).
					rb_service_zl.setRating(Float.parseFloat(repairsData.data.repairResult.get(0).score));
					rb_service_zl.setIsIndicator(true);
					
					rb_service_td.setRating(Float.parseFloat(repairsData.data.repairResult.get(1).score));
					rb_service_td.setIsIndicator(true);
					
					rb_service_js.setRating(Float.parseFloat(repairsData.data.repairResult.get(2).score));
					rb_service_js.setIsIndicator(true);
					
					rb_service_jg.setRating(Float.parseFloat(repairsData.data.repairResult.get(3).score));
					rb_service_jg.setIsIndicator(true);
					
				   break;
				// Unknown states leave every section visible and unfilled.
				default:
					break;

				}
				}

	}


			@Override
			public int doBackgroundTask() {
				try {
					BBKPropertyService bbkPropertyService= new BBKPropertyService();
					// On a network error the toast is shown and repairsData keeps its previous
					// value, null on the first load.
					repairsData = bbkPropertyService.getRepairDetial(repairWorkId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// The returned status is always 0.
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
		
		// Sends the current ratings and comment for this order.
		commit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shown before the request starts and dismissed in the foreground step whatever
				// the outcome.
				dialog.show();
				
				new ZDevAsyncExecutor(){

					@Override
					public void doForegroundTask(int status) {
						dialog.dismiss();
						// On success the bars and text become read-only and the button is hidden,
						// matching the case 4 view; on failure everything stays editable so the
						// user can submit again.
						if(stringResult!=null &&  stringResult.header.state.equals("0000")){
							
							
							NewDataToast.makeSuccessText(RepairsDetailActivity.this, "评价成功").show(); 
							rb_service_zl.setIsIndicator(true);
							rb_service_js.setIsIndicator(true);
							rb_service_td.setIsIndicator(true);
							rb_service_jg.setIsIndicator(true);
							
							userRecontent_et.setEnabled(false);
							commit_btn.setVisibility(View.GONE);
							
							
							
						}
						
						
					}

					@Override
					public int doBackgroundTask() {
						
						
						try {
							BBKPropertyService propertyService=new BBKPropertyService();
							// Scores are truncated to int and joined as "index,score" pairs with
							// ";": ratings 4, 5, 3.5 and 2 give "0,4;1,5;2,3;3,2".
							stringResult = propertyService.pingJia(userRecontent_et.getText().toString(), repairWorkId, "0,"+(int)rb_service_zl.getRating()+";1,"+(int)rb_service_td.getRating()+";2,"+(int)rb_service_js.getRating()+";3,"+(int)rb_service_jg.getRating());
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						
						
						
						return 0;
					}}.execute();
				
				
				
			
			}
		});
		
		// Names without a number have had their drawables cleared above and do nothing here.
		weixiu_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// repairsData is null until the load finishes or when it fails, and a failed answer
				// has no data, so a tap before then does nothing.
				if(repairsData!=null && repairsData.data!=null && !ZDevStringUtils.isEmpty(repairsData.data.mobileNo)){
				   isCellphone(repairsData.data.mobileNo);
				}
			
				
			}
		});
	}
	
	   /**
	    * Asks before dialing; the left button places the call and the right button only closes the
	    * dialog.
	    */
	   public void isCellphone(final String phoneNumber) {
		   new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.HintBtnDialog)
			.setTitle("提示:").setMessage("是否拨打: " + phoneNumber)
			.setLeftButton("拨打", new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent();
					// ACTION_CALL dials at once instead of opening the dialer, which on Android
					// needs the CALL_PHONE permission.
					intent.setAction("android.intent.action.CALL");
					intent.setData(Uri.parse("tel:" + phoneNumber));
					startActivity(intent);
				}
			})                              
			.setRigthButton("取消", null)
			.create().show();
	}

}
