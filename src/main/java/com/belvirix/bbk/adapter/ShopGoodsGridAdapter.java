/*
 * Lists shops in a grid, each cell from grid_boutique_goods showing a picture, the shop name and
 * its address. Cells are recycled through a ViewHold injected from BindID ids. A picture URL gets
 * "_200" appended before it is loaded.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.ShopInfo;
import com.belvirix.longxing.R;
import com.ta.utdid2.android.utils.StringUtils;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class ShopGoodsGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Public and read live by getCount and getItem, so after replacing or editing it,
	 * notifyDataSetChanged must be called for the grid to redraw.
	 */
	public List<ShopInfo.ResultsList> goodlist;

	public ShopGoodsGridAdapter(Context context,
			List<ShopInfo.ResultsList> data) {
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
		// The position serves as the id, so ids follow slots rather than shops.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = listContainer
					.inflate(R.layout.grid_boutique_goods, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		ShopInfo.ResultsList goods = (ShopInfo.ResultsList) getItem(position);

		// Uses a different StringUtils.isEmpty than the other adapters. An empty URL sets the
		// recycled cell back to the layout's picture and stops it waiting for its old image.
		if (!StringUtils.isEmpty(goods.imgUrlFull)) {
			// A non-empty URL shows loadingpici while it loads and loadingpicz on failure, whereas
			// the empty branch below uses loadingpic.
			ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.loadingpici)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(goods.imgUrlFull + "_200")
					.into(viewHold.commodity_imag).start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).load(null)
					.into(viewHold.commodity_imag).start();
		}
		// The shop name goes into the commodity_detail view.
		viewHold.commodity_detail.setText(goods.shopName);
		// The commodity_pric view holds the shop address here.
		viewHold.commodity_pric.setText(goods.shopAddress);
		return convertView;
	}

	/**
	 * Filled once per inflated cell and kept as the tag. commodity_detail and commodity_pric hold
	 * the shop name and the address.
	 */
	private class ViewHold {
		@BindID(id = R.id.commodity_imag)
		ImageView commodity_imag;
		@BindID(id = R.id.commodity_detail)
		TextView commodity_detail;

		@BindID(id = R.id.commodity_pric)
		TextView commodity_pric;
	}
}
