/*
 * Feeds an image flow of advertisements that seems to repeat without end; each page shows the ad's
 * image and opens a detail page when tapped. getCount reports a huge count and getItem folds each
 * position back onto the list, so getView binds one of the real entries. The row's holder is kept
 * in the view's tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.activity.OnlineBuyActivity;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class ActivitiesImgFlowAdapter extends BaseAdapter
{
	private List<Advertisement.Data> advertisementList;
	private Context context;
	
	public ActivitiesImgFlowAdapter(Context context , List<Advertisement.Data> advertisementList)
	{
		this.context = context;
		this.advertisementList = advertisementList;
	}

	@Override
	public int getCount() 
	{
		// Returns Integer.MAX_VALUE so the flow seems endless; positions wrap onto the real list
		// in getItem. An empty list has no pages.
		return advertisementList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) 
	{
		// The modulo maps any position onto the list; for example, position 7 in a list of 3 gives
		// item 1.
		return advertisementList.get(position % advertisementList.size());
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are the raw position, so two positions showing the same ad, such as 1 and 4 in a
		// list of 3, get different ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final Advertisement.Data advertisement;
		ViewHold viewHold;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.flow_image_item_a, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		}else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		advertisement = (Advertisement.Data) getItem(position);
		
		if(!ZDevStringUtils.isEmpty(advertisement.imgUrlFull))
		{
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz).load(advertisement.imgUrlFull).into(viewHold.flowImg).start();
		}
		
		// Set on every bind so a recycled view opens the ad it now shows. The page gets the title
		// 详情 and the ad's own url, or, when that is empty, a URL built from BLConstant.httpPrefix
		// and the adId.
		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, OnlineBuyActivity.class);
				intent.putExtra("head_name", "详情");
				if(!ZDevStringUtils.isEmpty(advertisement.url))
				{
					intent.putExtra("url", advertisement.url);
				}else
				{
					intent.putExtra("url", BLConstant.httpPrefix + "app/adDetail.htm?adId=" + advertisement.adId);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	private final class ViewHold
	{
		public ImageView flowImg;
	}

	
	
	
}
