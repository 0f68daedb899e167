/*
 * Fills a grid of convenience categories, each cell from recharge_gridview_item showing a category
 * name and an icon. Cells are recycled through a ViewHold injected from BindID ids. The icon is
 * loaded from the full URL exactly as given, with no size suffix, showing loadingpic while it
 * loads and loadingpicz on failure.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKConvenience;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class SelectCateGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;

	/**
	 * Public and read live by getCount and getItem, so callers can swap or edit it but must call
	 * notifyDataSetChanged afterwards for the grid to redraw.
	 */
	public List<BBKConvenience.Data> goodlist;

	public SelectCateGridViewAdapter(Context context,
			List<BBKConvenience.Data> data) {
		this.context = context;
		this.goodlist = data;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodlist.size();
	}

	@Override
	public Object getItem(int location) {
		return goodlist.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id belongs to a slot, not to a category, and
		// changes when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.recharge_gridview_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BBKConvenience.Data goods = (BBKConvenience.Data) getItem(position);
		viewHold.commodity_textView.setText(goods.shopTypeName);
		// When the URL is empty only the placeholder is shown, so a recycled cell neither keeps
		// nor later receives the icon of another category.
		if (!ZDevStringUtils.isEmpty(goods.imgUrlFull)) {
			ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(goods.imgUrlFull)
					.into(viewHold.commodity_imag)
					.start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.commodity_imag).start();
		}
		return convertView;
	}

	/**
	 * Filled once per inflated cell by ZDevInjectUtils.injectView, then kept as the cell's tag so
	 * recycled cells reuse the same views.
	 */
	private class ViewHold {
		@BindID(id = R.id.commodity_textView)
		TextView commodity_textView;
		@BindID(id = R.id.commodity_imag)
		ImageView commodity_imag;
	}
}
