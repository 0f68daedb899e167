/*
 * Shows shop entries as rows with a logo, name, address, phone and distance. Rows are reused
 * through a ViewHold injected from BindID ids and stored as the view's tag. listItems is public
 * and read directly by getCount and getItem, so a caller that changes it must call
 * notifyDataSetChanged.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKConvenienceDetail;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class AllianceBusinessAdapter extends BaseAdapter
{
	/**
	 * Created once from the constructor's context and reused for every inflation.
	 */
	private LayoutInflater listContainer;
	public List<BBKConvenienceDetail.ResultsList> listItems;
	private Context context;
	
	public AllianceBusinessAdapter(Context context , List<BBKConvenienceDetail.ResultsList> data)
	{
		listContainer = LayoutInflater.from(context);
		listItems = data;
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return listItems.get(arg0);
	}

	@Override
	public long getItemId(int arg0) 
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHold viewHold;
		if(convertView == null)
		{
			convertView = listContainer.inflate(R.layout.alliancebusiness_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BBKConvenienceDetail.ResultsList shop = (BBKConvenienceDetail.ResultsList) getItem(position);
		viewHold.shop_name.setText(shop.shopName);
		
		// The logo loads only for a non-empty imgUrlFull and requests that URL with _200 appended.
		if(!ZDevStringUtils.isEmpty(shop.imgUrlFull))
		{
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz).load(shop.imgUrlFull+ "_200").into(viewHold.logo).start();
		}
		viewHold.shop_address.setText("地址：" +shop.shopAddress);
		viewHold.shop_phone.setText("电话：" +shop.phone);
		// Distance is shown as given, followed by the kilometre unit; a null field in any of these
		// three lines appears as the text null.
		viewHold.shop_distance.setText("距离：" +shop.distance + "千米");
		return convertView;
	}
	
	private final class ViewHold
	{
		@BindID(id=R.id.logo)
		ImageView logo;
		
		@BindID(id=R.id.shop_name)
		TextView shop_name;
		
		@BindID(id=R.id.shop_address)
		TextView shop_address;
		
		@BindID(id=R.id.shop_phone)
		TextView shop_phone;
		
		@BindID(id=R.id.shop_distance)
		TextView shop_distance;
		
	}
}
