/*
 * Supplies one image view per URL string in picList. It inflates the item layout only when no
 * recycled view is given, then loads the URL through ZImgLoaders with a placeholder while loading
 * and an error image on failure.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;

import java.util.List;

/**
 * 大图浏览的图片适配器
 */
public class PicImgFlowAdapter extends BaseAdapter {

	private Context context;
	private List<String> picList;

	public PicImgFlowAdapter(Context context, List<String> picList) {
		this.context = context;
		this.picList = picList;
	}

	@Override
	public int getCount() {
		return picList.size();
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, but the load below runs on every call, so the reused view
		// receives this position's URL.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.repairs_image_item, null);
		}
		ImageView flowImg = (ImageView) convertView.findViewById(R.id.flow_item_Img);
		ZImgLoaders.with(context).prepare()
				.placeHoldImg(R.drawable.loadingpic)
				.errorLoadImg(R.drawable.loadingpicz)
				.load((String) getItem(position))
				.into(flowImg).start();
		return convertView;
	}
}
