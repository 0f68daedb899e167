/*
 * Backs a picture grid whose entries are image paths plus one entry "0" that is drawn as the add
 * tile. The constructor starts the list with just that entry, so a new grid shows one add tile.
 * For every other entry the row loads the image scaled to 150 by 150 with loading and error
 * images.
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

import java.util.LinkedList;

public class PushImgAdapter extends BaseAdapter {
	/**
	 * Public, so code outside can add or remove paths; the entry "0" is drawn as the add tile
	 * wherever it sits in the list.
	 */
	public LinkedList<String> filepaths;
	public Context context;

	public PushImgAdapter(Context context) {
		this.context = context;
		filepaths = new LinkedList<String>();
		filepaths.add("0");
	}

	@Override
	public int getCount() {
		return filepaths.size();
	}

	@Override
	public Object getItem(int position) {
		return filepaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final class ViewHold {
		public ImageView baoxiu_img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Unlike the other adapters, the single ImageView is found with findViewById, not by
		// injection.
		if (convertView == null) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_baoxiu_img, null);
			viewHold.baoxiu_img = (ImageView) convertView.findViewById(R.id.baoxiu_img);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		String url = filepaths.get(position);
		if (!url.equals("0")) {
			// The old bitmap is cleared before the load starts, so a recycled tile does not
			// briefly show another picture.
			viewHold.baoxiu_img.setImageBitmap(null);
			ZImgLoaders.with(context).prepare().reSize(150, 150).placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
					.load(url).into(viewHold.baoxiu_img).start();
		} else {
			viewHold.baoxiu_img.setImageResource(R.drawable.imgs_add);
		}
		return convertView;
	}

}
