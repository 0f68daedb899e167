/*
 * Lists records from resultsList, one row per entry, showing each record's start time as a
 * formatted date beside the ems_shoujian button, which is shown disabled in every row. Rows are
 * inflated from emslist_item and recycled through a ViewHold that is injected once and stored in
 * the tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKEms;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryEmsListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	public List<BBKEms.ResultsList> resultsList;

	public HistoryEmsListViewAdapter(Context context, List<BBKEms.ResultsList> resultsList) {
		listContainer = LayoutInflater.from(context);
		this.resultsList = resultsList;
	}

	@Override
	public int getCount() {
		return resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.emslist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold,convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BBKEms.ResultsList result = (BBKEms.ResultsList) getItem(position);
		// starttime is a date string such as "2015/03/07 14:05:00", read by Date(String).
		Date date = new Date(result.starttime);
		// Built per row; it formats in the device's default time zone with 24-hour hours.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		viewHold.time_textView.setText(sdf2.format(date));
		// Applied to every row whatever its record, so no row's button responds to taps and each
		// shows the emssj_btn_bg_miss background.
		viewHold.ems_shoujian.setClickable(false);
		viewHold.ems_shoujian
				.setBackgroundResource(R.drawable.emssj_btn_bg_miss);
		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.time_ems)
		TextView time_textView;
		@BindID(id = R.id.ems_shoujian)
		Button ems_shoujian;
	}
}
