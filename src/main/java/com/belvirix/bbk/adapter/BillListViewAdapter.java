/*
 * Lists bills with their name and total, marking each one as paid or unpaid. Rows reuse a ViewHold
 * injected from BindID ids and kept in the view's tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BillList;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class BillListViewAdapter extends BaseAdapter
{
	private LayoutInflater listContainer;
	public List<BillList.ResultsList> resultsList;
	
	public BillListViewAdapter(Context context, List<BillList.ResultsList> data)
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHold viewHold;
		if(convertView == null)
		{
			convertView = listContainer.inflate(R.layout.bill_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else
		{
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BillList.ResultsList bill = (BillList.ResultsList) getItem(position);
		// The field named bill_time displays billName, not a time.
		viewHold.bill_time.setText(bill.billName);
		viewHold.bill_totalMoney.setText(bill.totalMoney);
		
		// stateId 1 means paid: the state image is hidden and bill_pic shows 已缴, while any other
		// value shows the image and repeats totalMoney. Both branches set visibility, so a reused
		// row never keeps the previous bill's state. stateId must not be null, since equals is
		// called on it.
		if(bill.stateId.equals("1"))
		{
			viewHold.state_image.setVisibility(View.GONE);
			viewHold.bill_pic.setText("已缴");
		}else
		{
			viewHold.state_image.setVisibility(View.VISIBLE);
			viewHold.bill_pic.setText(bill.totalMoney);
		}
		return convertView;
	}
	
	class ViewHold
	{
		@BindID(id=R.id.bill_time)
		TextView bill_time;
		
		@BindID(id=R.id.bill_totalMoney)
		TextView bill_totalMoney;
		
		@BindID(id=R.id.bill_pic)
		TextView bill_pic;
		
		@BindID(id=R.id.state_image)
		ImageView state_image;
		
	}

}
