package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.bbk.activity.PicHuaDongActivity;
import com.belvirix.bbk.bean.BBKSuitDetial.ImgList;
import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for a complaint's images; every cell opens the same full-screen viewer holding
 * all images.
 */
public class SuitImgFlowAdapter extends BaseAdapter {

	private List<ImgList> imgList;
	private Context context;
	private ArrayList<String> picList = new ArrayList<String>();

	public SuitImgFlowAdapter(Context context,
			List<ImgList> imgList) {
		// URLs are copied once here, so later changes to imgList do not reach picList;
		// null entries in imgUrlFull are copied as they are.
		for (ImgList img : imgList) {
			picList.add(img.imgUrlFull);
		}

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
		ViewHold viewHold;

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
		
		final ImgList img = (ImgList) getItem(position);
		// An empty URL shows only the placeholder, so a recycled view keeps no image it showed before.
		if (!ZDevStringUtils.isEmpty(img.imgUrlFull)) {
			ZImgLoaders
					.with(context)
					.prepare()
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
				Intent intent = new Intent();
				intent.setClass(context, PicHuaDongActivity.class);
				// Passes the whole list rather than this position, so the viewer always gets every
				// image whatever cell was tapped.
				intent.putStringArrayListExtra("picList", picList);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	private final class ViewHold {
		public ImageView flowImg;
	}

}
