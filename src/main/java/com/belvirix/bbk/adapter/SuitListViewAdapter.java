/*
 * Shows a list of repair records, one row per ResultsList entry, reusing row views through a
 * ViewHold kept in each row's tag. getView fills the content text, the state label with its color,
 * and the start time formatted for display.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKSuit.ResultsList;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * 说明 维修界面 adapter
 */
public class SuitListViewAdapter extends BaseAdapter {

	public List<ResultsList> resultsList;

	private LayoutInflater listContainer; // 视图容器


	private class ViewHold {
		@BindID(id = R.id.time)
		TextView time;

		@BindID(id = R.id.zt_btn)
		TextView zt_btn;

		@BindID(id = R.id.content)
		TextView content;

	}

	public SuitListViewAdapter(Context context, List<ResultsList> resultsList) {
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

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
			// Fills the @BindID fields of ViewHold from the inflated row, so view lookup happens
			// once per inflated row; recycled rows reuse the holder from the tag.
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		ResultsList rsSuit = (ResultsList) getItem(position);
		viewHold.content.setText(rsSuit.suitContent);
		// The default color is set on every bind so that a recycled row that showed state 2 or 3
		// does not keep the highlight color for a row in another state.
		viewHold.zt_btn.setTextColor(convertView.getResources().getColor(R.color.main_head_text));
		// suitStateId must not be null, or equals throws; states "2" and "3" get the main_head
		// color.
		if(rsSuit.suitStateId.equals("3")||rsSuit.suitStateId.equals("2")){
			viewHold.zt_btn.setTextColor(convertView.getResources().getColor(R.color.main_head));
		}
		viewHold.zt_btn.setText(rsSuit.suitStateName);
		// starttime is a date string such as "2015/03/07 14:05:00", read by Date(String) in the device
		// time zone.
		Date curr = new Date(rsSuit.starttime);
		// A new formatter is built for each row; the pattern gives year, month and day with
		// Chinese unit characters, then 24-hour hours and minutes.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		viewHold.time.setText(formatter.format(curr));

		return convertView;
	}

}
