/*
 * Shows repair requests as rows from repairslist_item, each with content text, a state label and a
 * start time. getView recycles rows through a ViewHold whose fields ZDevInjectUtils fills from
 * their BindID annotations. It then colours the state label by stateSort and reformats starttime
 * into a date pattern with Chinese markers.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKRepairList;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RepairsListViewAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	public List<BBKRepairList.ResultsList> resultsList;

	public RepairsListViewAdapter(Context context,
			List<BBKRepairList.ResultsList> resultsList) {
		this.listContainer = LayoutInflater.from(context);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer
					.inflate(R.layout.repairslist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BBKRepairList.ResultsList repair = (BBKRepairList.ResultsList) getItem(position);
		viewHold.content.setText(repair.repairContent);
		// The colour is reset to main_head_text on every bind, so a recycled row that showed state
		// 3 or 4 loses its main_head colour. Only stateSort "3" or "4" switches it back, and
		// stateSort must not be null.
		viewHold.zt_btn.setTextColor(convertView.getResources()
				.getColor(R.color.main_head_text));
		if (repair.stateSort.equals("3")
				|| repair.stateSort.equals("4")) {
			viewHold.zt_btn.setTextColor(convertView.getResources().getColor(
					R.color.main_head));
		}
		viewHold.zt_btn.setText(repair.stateName);
		// starttime is a date string such as "2015/03/07 14:05:00", read by Date(String).
		Date d = new Date(repair.starttime);
		// Prints year, month and day followed by the markers 年, 月 and 日, then hours and minutes on
		// the 24-hour clock. A new formatter is made for each row and uses the device's default
		// locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		viewHold.time.setText(sdf.format(d));
		return convertView;
	}

	/**
	 * ZDevInjectUtils.injectView fills these fields from each BindID id, once per inflated row,
	 * before the holder is stored as the tag.
	 */
	private class ViewHold {
		@BindID(id = R.id.content)
		TextView content;

		@BindID(id = R.id.time)
		TextView time;

		@BindID(id = R.id.zt_btn)
		TextView zt_btn;
	}

}
