/*
 * Supplies a grid with the values of one goods property, one text cell per entry of att.valueList,
 * recycling each cell through a ViewHold kept in the view's tag. Count, item and view all read
 * that list directly, so att and its valueList must be set before the grid first asks for a count.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.GoodsDetail;
import com.belvirix.longxing.R;

/**
 * 商品属性
 */
public class GoodsAttGridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and stored by reference: assigning another property here changes what the next count
	 * and bind read.
	 */
	public GoodsDetail.ProperyList att;
	
	public GoodsAttGridViewAdapter(Context context,GoodsDetail.ProperyList att) {
		this.context=context;
		this.att=att;
	}

	@Override
	public int getCount() {
		return att.valueList.size();
	}

	@Override
	public Object getItem(int position) {
		return att.valueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;
		String val=att.valueList.get(position).properyValueName;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.goods_att_item, null);
			viewHold=new ViewHold();
			viewHold.textView=(TextView) convertView.findViewById(R.id.rb_att);
			convertView.setTag(viewHold);
		}else {
			viewHold = (ViewHold) convertView.getTag();
		}
		viewHold.textView.setText(val);
		// Every cell's TextView is tagged with the same property name, next to its own value text.
		viewHold.textView.setTag(att.properyName);
		return convertView;
	}
	
	/**
     * 存放控件
     */  
	private final class ViewHold{
		public TextView textView;
	}

}
