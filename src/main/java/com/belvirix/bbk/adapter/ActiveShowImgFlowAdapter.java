/*
 * Binds a list of activities to rows that show an image, title, time range, qualifications, phone,
 * QQ, a praise count and a join button, and handles the row actions. getView fills a new or
 * recycled row through a ViewHold whose fields are injected from BindID ids, then installs fresh
 * click listeners bound to that row's Active. The praise and join actions send a network request
 * through a ZDevAsyncExecutor. When the request returns, they update both the Active in the list
 * and the row's button text, so a later rebind shows the changed values.
 */
package com.belvirix.bbk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.activity.ActiveDetailActivity;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKActiveList;
import com.belvirix.bbk.bean.BBKStringResult;
import com.belvirix.bbk.net.service.BBKActiveService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class ActiveShowImgFlowAdapter extends BaseAdapter
{
	private List<BBKActiveList.Active> activeList;
	
	private Context context;
	/**
	 * Shared by the praise and join actions of every row: each click creates a dialog, stores it
	 * here and shows it, and each foreground callback dismisses whatever dialog this field holds
	 * when it runs.
	 */
	private Dialog progressDialog;
	
	
	public ActiveShowImgFlowAdapter(Context context , List<BBKActiveList.Active> activeList)
	{
		this.context = context;
		this.activeList = activeList;
	}

	@Override
	public int getCount() 
	{
		return activeList .size();
	}

	@Override
	public Object getItem(int position) 
	{
		return activeList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final BBKActiveList.Active active;
		ViewHold viewHold;
		// A null convertView means there is no row to reuse: inflate the layout, let
		// ZDevInjectUtils fill the holder from its BindID ids, and keep the holder as the row's
		// tag so reuse skips the lookups.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.active_show_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		active = (BBKActiveList.Active) getItem(position);
		
		// The loader runs only for a non-empty imgUrlFull and requests that URL with _200
		// appended, showing loadingpic while loading and loadingpicz on error.
		if(!ZDevStringUtils.isEmpty(active.imgUrlFull))
		{
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz).load( active.imgUrlFull + "_200").into(viewHold.active_img).start();
		}
		viewHold.active_title.setText(active.activityName);
		
		// Start and end are each formatted with the default locale's date-time format and joined
		// with a hyphen.
		String time = DateFormat.getDateTimeInstance().format(new Date(active.starttime));
		time += "-" +DateFormat.getDateTimeInstance().format(new Date(active.endtime));
		
		viewHold.active_time.setText("活动时间: " + time);
		viewHold.active_qualification.setText("活动资格: " +active.qualifications);
		viewHold.active_phone.setText("咨询电话: " + active.phone);
		// The phone listener reads the Active back from the clicked view's tag, so the number
		// offered is that of the item last bound to this row.
		viewHold.active_phone.setTag(active);
		viewHold.active_phone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BBKActiveList.Active active = (BBKActiveList.Active) v.getTag();
				isCellphone(active.phone);
			}
		});
		
		viewHold.active_qq.setText("咨询QQ: " + active.qq);
		viewHold.active_praise.setText("(" + active.heartCountNew + ")");
		viewHold.active_praise.setTag(viewHold);
		viewHold.active_join.setTag(viewHold);
		
		if(active.isJoin == 1)
		{
			viewHold.active_join.setText("退出活动");
		}else
		{
			viewHold.active_join.setText("我要参与");
		}
		// Every listener is replaced on each bind, so a recycled row's buttons act on the Active
		// captured in this call, not on the one it showed before.
		viewHold.show_detail.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, ActiveDetailActivity.class);
				intent.putExtra("active", active);
				context.startActivity(intent);
			}
		});
		
		viewHold.active_praise.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				progressDialog = new DialogBuildUtils(context, DialogStyle.ProgressDialog).setMessage("正在点赞").create();
				progressDialog.show();
				final ViewHold viewHold = (ViewHold) v.getTag();
				// The int returned by doBackgroundTask arrives in doForegroundTask as resultState:
				// the background step sends the request, and the foreground step dismisses the
				// dialog and updates the count.
				new ZDevAsyncExecutor()
				{
					@Override
					public void doForegroundTask(int resultState)
					{
						progressDialog.dismiss();
						// OK adds one to heartCountNew and 4 takes one away, each refreshing the
						// label; any other result leaves the count unchanged.
						if(resultState == OK)
						{
							active.heartCountNew ++;
							viewHold.active_praise.setText("(" + active.heartCountNew + ")");
							NewDataToast.makeSuccessText(context, "点赞成功").show();
						}else if(resultState == 4)
						{
							active.heartCountNew --;
							viewHold.active_praise.setText("(" + active.heartCountNew + ")");
							NewDataToast.makeText(context, "已取消点赞").show();
						}else
						{
							NewDataToast.makeErrorText(context, "点赞失败").show();
						}
					}

					@Override
					public int doBackgroundTask()
					{
						BBKActiveService activeService = new BBKActiveService();
						BBKStringResult bbkStringResult = activeService.addActivityHeart(active.activityId);
						// Response header state 0005 maps to OK, 0004 to 4, and anything else to
						// FAIL.
						if("0005".equals(bbkStringResult.header.state))
						{
							return OK;
						}else if ("0004".equals(bbkStringResult.header.state))	//已点赞
						{
							return 4;
						}
						return FAIL;
					}
					
				}.execute();
			}
		});
		
		viewHold.active_join.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(active.isJoin == 1)
				{
					progressDialog = new DialogBuildUtils(context, DialogStyle.ProgressDialog).setMessage("正在退出活动").create();
				}else
				{
					progressDialog = new DialogBuildUtils(context, DialogStyle.ProgressDialog).setMessage("正在报名").create();
				}
				progressDialog.show();
				final ViewHold viewHold = (ViewHold) v.getTag();
				new ZDevAsyncExecutor()
				{
					@Override
					public void doForegroundTask(int resultState)
					{
						progressDialog.dismiss();
						if(resultState == OK)
						{
							// Success is taken as a toggle of the value held before the request:
							// isJoin 1 becomes 0 and the button offers joining, otherwise it
							// becomes 1 and the button offers leaving.
							if(active.isJoin == 1)
							{
								NewDataToast.makeSuccessText(context, "已退出活动").show();
								active.isJoin = 0;
								viewHold.active_join.setText("加入活动");
							}else
							{
								NewDataToast.makeSuccessText(context, "已加入活动").show();
								active.isJoin = 1;
								viewHold.active_join.setText("退出活动");
							}
						}else
						{
							NewDataToast.makeSuccessText(context, "操作出错").show();
						}
					}

					@Override
					public int doBackgroundTask()
					{
						// One call serves both joining and leaving, sending the activity id with
						// the logged-in user's regUserId from AppContext; only header state 0000
						// counts as OK.
						AppContext app = (AppContext) AppContext.getInstance();
						BBKActiveService activeService = new BBKActiveService();
						if("0000".equals(activeService.addCancelInActivity(active.activityId, app.user.regUserId).header.state))
						{
							return OK;
						}
						return FAIL;
					}
					
				}.execute();
			}
		});
		return convertView;
	}
	
	/**
	 * Asks before dialling: the left button starts android.intent.action.CALL with a tel: URI,
	 * which places the call directly and needs the CALL_PHONE permission, while the right button
	 * has no listener.
	 */
	public void isCellphone(final String phoneNumber)
	{
		new DialogBuildUtils(context, DialogStyle.HintBtnDialog).setTitle("提示:").setMessage("是否拨打: " + phoneNumber ).setLeftButton("拨打", new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				intent.setData(Uri.parse("tel:" + phoneNumber));
				context.startActivity(intent);
			}
		}).setRigthButton("取消", null ).create().show();
	}
	
	private final class ViewHold
	{
		@BindID(id=R.id.active_img)
		public ImageView active_img;
		
		@BindID(id=R.id.active_title)
		public TextView active_title;
		
		@BindID(id=R.id.active_time)
		public TextView active_time;
		
		@BindID(id=R.id.active_qualification)
		public TextView active_qualification;
		
		@BindID(id=R.id.active_qq)
		public TextView active_qq;
		
		@BindID(id=R.id.active_phone)
		public TextView active_phone;
		
		@BindID(id=R.id.active_praise)
		public Button active_praise;
		
		@BindID(id=R.id.active_join)
		public Button active_join;
		
		@BindID(id=R.id.show_detail)
		public Button show_detail;
		
	}

}
