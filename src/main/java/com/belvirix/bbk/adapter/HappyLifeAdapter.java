/*
 * Fills a list of posts, one row per entry of lifeList: a title image loaded through ZImgLoaders,
 * the start time formatted as a date, the title and the synopsis. Rows are recycled through a
 * ViewHold whose annotated fields are wired up once by ZDevInjectUtils when the row is first
 * inflated and then kept in the view's tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKHappyLife;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HappyLifeAdapter extends BaseAdapter {
	private Context context;
	public List<BBKHappyLife.HappyLife> lifeList;

	public HappyLifeAdapter(Context context,
			List<BBKHappyLife.HappyLife> liefList) {
		this.context = context;
		this.lifeList = liefList;
	}

	@Override
	public int getCount() {
		return lifeList.size();
	}

	@Override
	public Object getItem(int position) {
		return lifeList.get(position);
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
					R.layout.list_happy, null);
			viewHold = new ViewHold();
			// Binds each @BindID field of the holder to the child view with that id in the new
			// row; later binds only read the holder back from the tag.
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BBKHappyLife.HappyLife life = (BBKHappyLife.HappyLife) getItem(position);
		// With no image URL only the placeholder is shown, so a recycled row neither keeps nor
		// later receives the image of its previous item.
		if (!ZDevStringUtils.isEmpty(life.titleImgFull)) {
			// Shows loadingpic while the image loads and loadingpicz if loading fails.
			ZImgLoaders.with(context).prepare()
			.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(life.titleImgFull).into(viewHold.happy_img).start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.happy_img).start();
		}
		Date date = new Date(life.starttime);
		// The pattern gives a four-digit year and two-digit month and day, each followed by its
		// Chinese unit character, then 24-hour time. A new formatter is built for each row and
		// uses the device's default time zone.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		viewHold.happy_time.setText(sdf2.format(date));
		viewHold.happy_title.setText(life.publicationTitle);
		viewHold.happy_summay.setText(life.synopsis);
		return convertView;
	}

	/**
	 * 存放控件
	 */
	private final class ViewHold {
		@BindID(id = R.id.happy_img)
		public ImageView happy_img;
		@BindID(id = R.id.happy_time)
		public TextView happy_time;
		@BindID(id = R.id.happy_title)
		public TextView happy_title;
		@BindID(id = R.id.happy_summay)
		public TextView happy_summay;
	}

}
