/*
 * Lists entries from resultsList in two styles: the first three positions show a formatted start
 * time and the title, and later positions show the title only. Both styles inflate inforlist_item
 * but tag it with different holder classes: ViewHold binds both text views and ViewHold_two binds
 * only the title view. The adapter declares a single view type, so a recycled view may carry the
 * other holder; in that case it is dropped and a fresh one is inflated.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKInform;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InformListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	public List<BBKInform.InfoResults> resultsList;

	public InformListViewAdapter(Context context, List<BBKInform.InfoResults> resultsList) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		ViewHold_two viewHold_two = null;
		// Positions 0, 1 and 2 use the dated style and position 3 onward the plain one; for
		// example, with five entries the last two rows show only titles.
		if (position < 3) {
			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.inforlist_item,
						null);
				viewHold = new ViewHold();
				ZDevInjectUtils.injectView(viewHold, convertView);
				convertView.setTag(viewHold);
			} else {
				Object object = convertView.getTag();
				// A view built for position 3 or later carries a ViewHold_two, which has no bound
				// time view, so it cannot be reused here.
				if (object instanceof ViewHold) {
					viewHold = (ViewHold) object;
				} else {
					convertView = listContainer.inflate(
							R.layout.inforlist_item, null);
					viewHold = new ViewHold();
					ZDevInjectUtils.injectView(viewHold, convertView);
					convertView.setTag(viewHold);
				}
			}
			BBKInform.InfoResults result = (BBKInform.InfoResults) getItem(position);
			// starttime is a date string such as "2015/03/07 14:05:00", read by Date(String).
			Date date = new Date(result.starttime);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			viewHold.time_textView.setText(sdf2.format(date));
			viewHold.content_textView.setText(result.title);
		} else {

			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.inforlist_item,
						null);
				viewHold_two = new ViewHold_two();
				ZDevInjectUtils.injectView(viewHold_two, convertView);
				convertView.setTag(viewHold_two);
			} else {
				Object object = convertView.getTag();
				// Rebuilding on a type mismatch also keeps a time left in a reused dated row from
				// showing in a plain row, as ViewHold_two never touches time_textView.
				if (object instanceof ViewHold_two) {
					viewHold_two = (ViewHold_two) convertView.getTag();
				} else {
					convertView = listContainer.inflate(
							R.layout.inforlist_item, null);
					viewHold_two = new ViewHold_two();
					ZDevInjectUtils.injectView(viewHold_two, convertView);
					convertView.setTag(viewHold_two);
				}
			}

			BBKInform.InfoResults result = (BBKInform.InfoResults) getItem(position);
			viewHold_two.content_textView.setText(result.title);
		}
		return convertView;
	}

	class ViewHold {
		@BindID(id = R.id.time_textView)
		TextView time_textView;
		@BindID(id = R.id.content_textView)
		TextView content_textView;
	}

	class ViewHold_two {
		@BindID(id = R.id.content_textView)
		TextView content_textView;
	}
}
