/*
 * Lists pushed property bills, one row per entry, each showing a date string and a title built
 * from the unit, building and house fields. Rows reuse a ViewHold injected from BindID ids and
 * kept in the view's tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKBillPush;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class BillPushListViewAdapter extends BaseAdapter
{
	private LayoutInflater listContainer;
	public List<BBKBillPush.ResultsList> resultsList;
	
	public BillPushListViewAdapter(Context context, List<BBKBillPush.ResultsList> data)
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
		// Every row reports id 0, as in the detail adapter; BaseAdapter does not claim stable ids
		// by default.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHold viewHold;
		if(convertView == null)
		{
			convertView = listContainer.inflate(R.layout.billdlist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BBKBillPush.ResultsList billPush = (BBKBillPush.ResultsList) getItem(position);
		// dbildateStr is shown unchanged as a ready-made string, unlike the detail adapter, which
		// parses and reformats its date.
		viewHold.time_textView.setText(billPush.dbildateStr);
		// The title joins unitname, vbuildingname and vhnum with no separator and appends 物业账单; a
		// null part appears as the text null.
		viewHold.content_textView.setText(billPush.unitname + billPush.vbuildingname + billPush.vhnum + "物业账单");
		return convertView;
	}
	
	private class ViewHold
	{
		@BindID(id=R.id.time_textView)
		TextView time_textView;
		
		@BindID(id=R.id.content_textView)
		TextView content_textView;
	}

}
