/*
 * Lets a user book one item for borrowing. It takes the item from the launching intent, shows its
 * picture, name and remaining stock, and offers two spinners: how the item is delivered and how
 * many to borrow. Tapping the time field opens a calendar dialog, then an hour/minute wheel
 * dialog, and the combined text is written into time_tv. The submit button needs that text to be
 * non-empty. It then sends the item id, user id, time text, delivery position and count to
 * BBKBorrowService and shows the server's result.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.bbk.adapter.WheelAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKBorrowGoods;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKBorrowService;
import com.belvirix.longxing.R;
import com.squareup.timessquare.CalendarPickerView;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.TosAdapterView;
import com.lanrilor.custom.view.TosGallery;
import com.lanrilor.custom.view.WheelView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BorrowDetailActivity extends ZDevActivity {
	
	/**
	 * Progress dialog shown while the borrow request runs; touching outside it does not close it,
	 * so the user cannot cancel it mid-request.
	 */
	private Dialog dialog;
			
	@BindID(id = R.id.type_spinner)
	private Spinner type_spinner;
	
	@BindID(id = R.id.count_spinner)
	private Spinner count_spinner;

	@BindID(id = R.id.head_img)
	private ImageView head_img;
	
	@BindID(id = R.id.count)
	private TextView count;
	
	@BindID(id = R.id.name)
	private TextView name;
		
	@BindID(id = R.id.head_service)
	private TextView head_service;
	
	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@BindID(id = R.id.picker_time_dt)
	private LinearLayout picker_time; 
	
	@BindID(id = R.id.time_tv)
	private EditText time_tv; 
	
	/**
	 * Labels for the two spinners; the selected position, not the label text, is what gets
	 * submitted.
	 */
	private List<String> typeList = new ArrayList<String>();
	private List<String> countList = new ArrayList<String>();
	
	/**
	 * The item being borrowed, from the "resultsList" extra; initData dereferences it without a
	 * null check, so the caller must always supply it.
	 */
	private BBKBorrowGoods.ResultsList results;
	
	
	/**
	 * Date part (yyyy-MM-dd) set by the calendar dialog's confirm button and read by the time
	 * dialog's confirm button.
	 */
	private String calender;
	/**
	 * Two-digit hour and minute strings; timeDialog resets them to "01" and "00", and only the
	 * end-fling listeners change them after that.
	 */
	private String hour;
	private String minute;
	private CalendarPickerView dialogView;
    private Dialog theDialog;
    
    /**
     * The wheel item views currently drawn as selected, kept so the next selection can restore
     * their plain look.
     */
    private TextView hourSecText;
    private TextView minSecText;
    
    
    private String borrowType;//物品借用方式
    private String borrowNum;//物品借用数量
    
	@Override
	public int initLayoutView() {
		return R.layout.activity_borrowdetail;
	}

	@Override
	public void initData() {
		dialog = new DialogBuildUtils(BorrowDetailActivity.this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交...").create();
		dialog.setCanceledOnTouchOutside(false);
		results = (BBKBorrowGoods.ResultsList) getIntent().getSerializableExtra("resultsList");
				
		//控制标头
		head_title.setText("物品借用");
		head_service.setText("借用");
		
		// The "_200" suffix is appended to the full image URL before loading; the image is loaded
		// only when a URL exists.
		if(!ZDevStringUtils.isEmpty(results.imgUrlFull)){
			ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
			.load(results.imgUrlFull+"_200").into(head_img).start();
		}	
		
		name.setText(results.goodsName);
		// Remaining stock is goodsNum minus borrowCount, e.g. 10 - 3 shows 7 left.
		count.setText("剩余"+(results.goodsNum-results.borrowCount)+"件");
		
		loadSping();   
	}	
	
	
	/**
	 * Fills both spinners: the type spinner gets two fixed options, and the count spinner gets one
	 * entry per remaining unit.
	 */
	private void loadSping() {
		typeList.add("自取");
		typeList.add("送货上门");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, typeList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type_spinner.setAdapter(dataAdapter);
	
		// With 3 units left, this adds "1", "2", "3"; if stock is zero or negative, the count list
		// stays empty.
		for(int t=1;t<=results.goodsNum-results.borrowCount;t++){
			countList.add(t+"");
			
		}
	
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, countList);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		count_spinner.setAdapter(dataAdapter2);		
	}
	
	@Override
	public void initViewListener() {

		// The edit field and the surrounding layout both open the same date-then-time picker
		// chain.
		time_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTilePicker();
			}
		});
		
		picker_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTilePicker();
				
			}
		});
		
		head_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// A time must be chosen first; because a successful submit clears the field, each
				// new request needs a fresh time.
				if(ZDevStringUtils.isEmpty(time_tv.getText().toString())){
										
					NewDataToast.makeText(BorrowDetailActivity.this,
							"请选择时间").show();
				}else{		
					dialog.show();
					new ZDevAsyncExecutor() {
						// Written by the background task and read by the foreground task; it stays
						// null when the network call throws.
						BBKStringResult stringResult = null;

						@Override
						public void doForegroundTask(int status) {
							dialog.dismiss();
							// "0000" in header.state marks success; only then is the time cleared,
							// so a later submit needs a new time. If stringResult stays null after
							// a network error, only the progress dialog is dismissed.
							if(stringResult != null && stringResult.header.state.equals("0000")){	
								NewDataToast.makeSuccessText(BorrowDetailActivity.this, "提交成功").show();
								time_tv.setText("");
								
							}else if(stringResult != null){
								NewDataToast.makeText(BorrowDetailActivity.this, stringResult.header.msg).show();
							}
						}

						@Override
						public int doBackgroundTask() {
							try {
								AppContext appContext = (AppContext) AppContext
										.getInstance();
								BBKBorrowService borrowService = new BBKBorrowService();
								// borrowType and borrowNum are whatever the spinner listeners last
								// stored; they stay null if no selection event has fired.
								stringResult = borrowService.postBorrowGoods(results.goodsId, appContext.user.regUserId, 
										time_tv.getText().toString(), borrowType,borrowNum);
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}
					}.execute();
				}
			}
		});
		
		count_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Spinner positions start at 0 but entries start at "1", so position 2 submits
				// "3".
				borrowNum = (position+1)+"";
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		
		type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Submits the position itself: "0" for the first option, "1" for the second.
				borrowType = position+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	  /**
	   * First dialog in the chain: a calendar limited to one year before and one year after now,
	   * with today preselected.
	   */
	  private void showTilePicker() {
	        Calendar nextYear = Calendar.getInstance();
	        nextYear.add(Calendar.YEAR, 1);
	 
	        Calendar lastYear = Calendar.getInstance();
	        lastYear.add(Calendar.YEAR, -1);
	 
	        // Inflated fresh on each call, so every opening starts from a new picker at today's
	        // date.
	        dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog,
	                null, false);
	        dialogView.init(lastYear.getTime(), nextYear.getTime())
	                .withSelectedDate(new Date());
	        
	        
	        // Fixed height of 580 pixels, with the width wrapping its content.
	        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT, 580);
	        dialogView.setLayoutParams(params);
	 
	        theDialog = new DialogBuildUtils(BorrowDetailActivity.this,DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("请选择预约日期:").setContentView(dialogView).setLeftButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	 
			        // Formats the chosen day as yyyy-MM-dd into calender, then moves straight on
			        // to the time dialog; the calendar dialog is not dismissed here.
			        calender = sdf.format(new Date(dialogView.getSelectedDate().getTime()));	
			        
			        timeDialog();	      				
				}
			}).setRigthButton("取消", null).create();	
	 
	        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {   	 
	                    @Override
	                    public void onShow(DialogInterface dialogInterface) {
	                        // Adjusts the calendar's size once the dialog is actually showing.
	                        dialogView.fixDialogDimens();
	                    }
	                }
	        );
	        theDialog.show();
	  }
	  
	  /**
	   * Second dialog in the chain: two wheels for hour and minute. Its confirm button writes
	   * calender, a space and hour:minute into time_tv, e.g. the chosen date followed by " 09:05".
	   */
	  private void timeDialog(){
		  
		  final View view = getLayoutInflater().inflate(R.layout.pop_city_choose, null);
		  WheelView hour_picker = (WheelView) view.findViewById(R.id.hour_picker);
		  WheelView minute_picker = (WheelView) view.findViewById(R.id.minute_picker);
		  
		  
		  List<String> hourStrs = new ArrayList<String>();
		  // Hour labels run from "01" to "24", zero-padded below 10, so the list holds 24 entries.
		  for(int h=1;h<25;h++){
			  if(h<10){
				  hourStrs.add("0"+h);
			  }else{
				  hourStrs.add(h+"");
			  }
		  }
		  
		  
		  List<String> minStrs = new ArrayList<String>();
		  // Minute labels run from "00" to "59", zero-padded below 10.
		  for(int m=0;m<60;m++){
			  if(m<10){
				  minStrs.add("0"+m);
			  }else{
				  minStrs.add(m+"");
			  }
		  }
		  
		  
		  // Defaults match the wheels' initial position 0, so confirming without moving either
		  // wheel gives "01:00".
		  hour = hourStrs.get(0);
		  minute = "00";
		  
		  hour_picker.setAdapter(new WheelAdapter(BorrowDetailActivity.this,hourStrs));
		  minute_picker.setAdapter(new WheelAdapter(BorrowDetailActivity.this,minStrs));
		  
		  hour_picker.setSelection(0);
		  minute_picker.setSelection(0);
		  

		  
		  hour_picker.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				
				TextView textView = (TextView) view;
				// Stores the bare number in the tag before the unit suffix is appended, so the
				// plain label can be restored when another item is selected.
				textView.setTag(textView.getText().toString());
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
	            textView.getPaint().setFakeBoldText(true);
		
				// Appends the hour unit in a smaller, coloured span after the number.
				textColor(textView, "时");
				
				textView.setTextColor(Color.parseColor("#FF2E00"));

				// Returns the previously highlighted item to plain text, normal weight, 20dip and
				// grey before the new view takes its place.
				if (hourSecText != null) {

					hourSecText.setText((String) hourSecText.getTag());
					hourSecText.getPaint().setFakeBoldText(false);
					hourSecText.setGravity(Gravity.CENTER);
					hourSecText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); // 设置文字大小
					hourSecText.setTextColor(Color.parseColor("#949494")); // 设置文字颜色

				}

				hourSecText = textView;
				
			}
			
			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
					
				
			}
		});
		  
		  minute_picker.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(TosAdapterView<?> parent, View view,
					int position, long id) {
				
				 // Same highlight-and-restore steps as the hour wheel, using the minute unit
				 // suffix and minSecText.
				 TextView textView = (TextView) view;
	                textView.setTag(textView.getText().toString());
	            
	                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
	                textView.getPaint().setFakeBoldText(true);
	        	
	            	textColor(textView, "分");
	               
	            	textView.setTextColor(Color.parseColor("#FF2E00"));
	            	
	                if (minSecText != null) {
	                	
	                	minSecText.setText((String)minSecText.getTag());
	                	minSecText.getPaint().setFakeBoldText(false);
	                	minSecText.setGravity(Gravity.CENTER);
	                	minSecText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); // 设置文字大小
	                	minSecText.setTextColor(Color.parseColor("#949494")); // 设置文字颜色
	                    
	                }
	                
	                minSecText = textView;
				
			}
			
			@Override
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
		  
		  hour_picker.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
			
			@Override
			public void onEndFling(TosGallery v) {
				// Adds 1 to turn the position back into the label, so position 0 gives "01" and
				// position 23 gives "24".
				int pi = v.getSelectedItemPosition()+1;
				if(pi<10){
					hour = "0"+pi;
				  }else{
					  hour = pi+"";
				  }
				
			}
		});
		  
		  
		  minute_picker.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
			
			@Override
			public void onEndFling(TosGallery v) {
				// Minute positions map directly to their labels, e.g. position 7 gives "07".
				int pi = v.getSelectedItemPosition();
				if(pi<10){
					minute = "0"+pi;
				  }else{
					  minute = pi+"";
				  }
			}
		});
		  
	
		  new DialogBuildUtils(BorrowDetailActivity.this,DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("请选择预约时间:").setContentView(view).setLeftButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the calendar was never confirmed, calender is still null and the text
					// begins with "null".
					time_tv.setText(calender+" "+hour+":"+minute);				
				}
			}).setRigthButton("取消", null).create().show();
		  
	  }
	  
	  /**
	   * Appends the given text to the view with a foreground colour span and a 20-pixel absolute
	   * size span, both covering the whole appended text.
	   */
	  public void textColor(TextView textView, String text) {
		    SpannableStringBuilder builder = new SpannableStringBuilder(text);
		    ForegroundColorSpan colorSpan = new ForegroundColorSpan(
		    		Color.parseColor("#FF3900"));
		    builder.setSpan(colorSpan, 0, text.length(),
		        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(20);
		    builder.setSpan(sizeSpan, 0, text.length(),
		        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    textView.append(builder);
		  }
	
}
