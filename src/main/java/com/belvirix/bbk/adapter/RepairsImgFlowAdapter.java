/*
 * Binds a list of repair images to rows built from repairs_image_item, one ImageView per row.
 * getView reuses inflated rows through the ViewHold stored as the view's tag. Each image is loaded
 * from its full URL with "_200" appended, showing loadingpic while it loads and loadingpicz on
 * error.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.bbk.bean.BBKRepairDetial;
import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class RepairsImgFlowAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so getCount and getItem follow changes to the caller's list, but the view
	 * only redraws after notifyDataSetChanged.
	 */
	private List<BBKRepairDetial.ImgList> imgList;

	public RepairsImgFlowAdapter(Context context,
			List<BBKRepairDetial.ImgList> imgList) {
		this.context = context;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// A row is inflated only when there is no view to recycle. Its ImageView is looked up once
		// and kept in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.repairs_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView
					.findViewById(R.id.flow_item_Img);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		final BBKRepairDetial.ImgList img = (BBKRepairDetial.ImgList) getItem(position);
		// An empty URL shows only the placeholder, so a reused view neither keeps nor later
		// receives the image of the row it showed before.
		if (!ZDevStringUtils.isEmpty(img.imgUrlFull)) {
			// The "_200" suffix is added only for loading here; the list entries keep the plain
			// URL.
			ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(img.imgUrlFull + "_200")
					.into(viewHold.flowImg).start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.flowImg).start();
		}
		viewHold.flowImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's ImageView and is attached as the tag when the row is first inflated.
	 */
	private final class ViewHold {
		public ImageView flowImg;
	}

}
