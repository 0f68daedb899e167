/*
 * Lists the user's service requests. Each row shows the request content, its start timestamp
 * formatted by ZDevStringUtils.getStrTime, and a read or unread label chosen from stateId. A row
 * is inflated only when no recycled view is given, and each bind reads results by position.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.OrderServiceMy;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class OrderServiceMyAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Kept by reference, so callers that change it must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public List<OrderServiceMy.Result> results;
	
	
	public OrderServiceMyAdapter(Context context,List<OrderServiceMy.Result> results) {
		super();
		this.context = context;
		this.results = results;
	}

	
	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_myorder, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		final OrderServiceMy.Result result = results.get(position);
		// Only stateId 1 shows the read label 已查阅. Every other value, including 0 or an unknown
		// state, shows the unread label 未查阅.
		if(result.stateId==1){
			viewHold.stateName.setText("已查阅");
		}else{
			viewHold.stateName.setText("未查阅");
		}
		viewHold.content.setText(result.content);
		viewHold.time.setText(ZDevStringUtils.getStrTime(result.starttimeStamp));
		return convertView;
	}

	private final class ViewHold {
		@BindID(id = R.id.stateName)
		public TextView stateName;
		@BindID(id = R.id.content)
		public TextView content;
		@BindID(id = R.id.time)
		public TextView time;
	}
}
