/*
 * Turns each string in dataList into a centred, black, 20dp TextView, with the item id equal to
 * its position.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 时间滚轮的适配器, 每项是一个TextView
 */
public class WheelAdapter extends BaseAdapter {

	private Context context;
	private List<String> dataList;

	public WheelAdapter(Context context, List<String> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh TextView is built on every call and convertView is ignored, so nothing from an
		// earlier row carries over.
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView.setTextColor(Color.BLACK);
		textView.setText(dataList.get(position));
		return textView;
	}
}
