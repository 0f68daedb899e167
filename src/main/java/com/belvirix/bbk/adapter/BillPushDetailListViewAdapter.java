/*
 * Lists the lines of a pushed bill, each with a date, a name and an amount in yuan. Rows reuse a
 * ViewHold injected from BindID ids and kept in the view's tag, and resultsList is public and read
 * directly by getCount and getItem.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKBillPushDetail;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BillPushDetailListViewAdapter extends BaseAdapter
{
	private LayoutInflater listContainer;
	public List<BBKBillPushDetail.Data> resultsList;
	
	public BillPushDetailListViewAdapter(Context context, List<BBKBillPushDetail.Data> data)
	{
		listContainer = LayoutInflater.from(context);
		resultsList = data;
	}

	@Override
	public int getCount() 
	{
		return resultsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return resultsList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0; BaseAdapter's hasStableIds is false by default, so the list does
		// not depend on these ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHold viewHold;
		if(convertView == null)
		{
			convertView = listContainer.inflate(R.layout.billdetaillist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BBKBillPushDetail.Data billPush = (BBKBillPushDetail.Data) getItem(position);
		// dbildate is a string passed to the deprecated Date(String) parser. When it is empty, the
		// time view is cleared, so a recycled row does not keep its previous date.
		if(!ZDevStringUtils.isEmpty(billPush.dbildate))
		{
			// The yyyy-MM-dd pattern keeps only the day, dropping any time of day the parsed Date
			// holds.
			SimpleDateFormat   sdf   =   new   SimpleDateFormat( "yyyy-MM-dd"); 
			String   strtime   =   sdf.format(new Date(billPush.dbildate)); 
			viewHold.time_textView.setText(strtime);
		}else
		{
			viewHold.time_textView.setText("");
		}
		
		viewHold.content_textView.setText(billPush.vname);
		// srnrevmny is joined as is with the yuan sign 元; a null value would print as null元.
		viewHold.pic_textView.setText(billPush.srnrevmny + "元");
		return convertView;
	}
	
	private class ViewHold
	{
		@BindID(id=R.id.time_textView)
		TextView time_textView;
		
		/**
		 * The layout id content_tv binds to the field content_textView.
		 */
		@BindID(id=R.id.content_tv)
		TextView content_textView;
		
		@BindID(id=R.id.pic_textView)
		TextView pic_textView;
	}

}
