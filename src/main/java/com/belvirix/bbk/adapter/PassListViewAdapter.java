/*
 * Shows a list of pass records, one row each, from BBKPass results. Each row shows the start time
 * reformatted for display, the code under a label, the phone number and, if present, the plate
 * number. The row holder is filled once by injection and then reused through the view tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKPass;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PassListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Public, so code that holds the adapter can reach the rows it shows; after changing the list
	 * it must call notifyDataSetChanged.
	 */
	public List<BBKPass.ResultsList> resultsList;

	public PassListViewAdapter(Context context, List<BBKPass.ResultsList> resultsList) {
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

	/**
	 * Views are found by the BindID ids when injectView runs on a new row; the field cell_phone is
	 * bound to the tell_phone view.
	 */
	private class ViewHold {
		@BindID(id = R.id.time)
		TextView time;

		@BindID(id = R.id.code)
		TextView code;

		@BindID(id = R.id.tell_phone)
		TextView cell_phone;

		@BindID(id = R.id.car_code)
		TextView car_code;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold holder = null;
		// Only a new row is inflated and injected; a recycled one already carries its holder in
		// the tag.
		if (convertView == null) {

			convertView = listContainer.inflate(R.layout.passlist_item, null);
			holder = new ViewHold();

			ZDevInjectUtils.injectView(holder, convertView);

			convertView.setTag(holder);

		} else {
			holder = (ViewHold) convertView.getTag();
		}

		BBKPass.ResultsList result = (BBKPass.ResultsList) getItem(position);
		// starttime is a date string such as "2015/03/07 14:05:00", read by Date(String).
		Date d = new Date(result.starttime);
		// Output is year, month and day, each followed by its Chinese unit character, then hours
		// and minutes on a 24-hour clock; seconds are dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		holder.time.setText(sdf.format(d));
		// The code is shown behind the label "验证码：".
		holder.code.setText("验证码：" + result.code);
		holder.cell_phone.setText(result.passMobile);
		// A row with no plate shows none, whatever a recycled view showed before.
		if (!ZDevStringUtils.isEmpty(result.carLicense))
			holder.car_code.setText("车牌号：" + result.carLicense);
		else
			holder.car_code.setText("");
		return convertView;
	}

}
