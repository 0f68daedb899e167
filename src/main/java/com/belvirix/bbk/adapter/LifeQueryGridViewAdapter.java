/*
 * Fills a grid of life types from goodlist, each cell showing the type's name and an icon loaded
 * through ZImgLoaders in the recharge_gridview_item layout. Cells are recycled through a ViewHold
 * that is injected once at inflation and kept in the tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKfindLifeTypeAll;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class LifeQueryGridViewAdapter extends BaseAdapter {
	private  Context context;
	private LayoutInflater listContainer;
	/**
	 * Public and stored by reference; the adapter reads it live on each count and bind.
	 */
	public List<BBKfindLifeTypeAll.Data> goodlist;
	public LifeQueryGridViewAdapter(Context context,List<BBKfindLifeTypeAll.Data> goodlist) {
		this.context=context;
		this.goodlist=goodlist;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return goodlist.size();
	}

	@Override
	public Object getItem(int position) {
		return goodlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so ids do not tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = this.listContainer.inflate(
					R.layout.recharge_gridview_item, null);
			viewHold = new ViewHold();
			// Fills the @BindID fields from the inflated cell once; later binds reuse the holder
			// from the tag.
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		BBKfindLifeTypeAll.Data goods = (BBKfindLifeTypeAll.Data) getItem(position);
		viewHold.commodity_textView.setText(goods.lifeTypeName);
		// With no URL the cell shows the layout's placeholder, so a recycled cell neither keeps
		// nor later receives its old icon.
		if (!ZDevStringUtils.isEmpty(goods.imgUrlFull)) {
			// Loads the URL with "_200" appended and shows loadingpicz if loading fails. Unlike
			// the empty-URL branch, no placeholder is set here.
			ZImgLoaders.with(context).prepare()
			.errorLoadImg(R.drawable.loadingpicz)
					.load(goods.imgUrlFull + "_200")
					.into(viewHold.commodity_imag).start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.commodity_imag).start();
		}
		return convertView;
	}

	/**
	 * 存放控件 
	 */
	private class ViewHold {
		@BindID(id = R.id.commodity_imag)
		ImageView commodity_imag;
		@BindID(id = R.id.commodity_textView)
		TextView commodity_textView;
	}

}
