/*
 * Shows the same image rows as RepairsImgFlowAdapter, and a tap opens PicHuaDongActivity. The
 * constructor copies every image's imgUrlFull into picList once. Each row loads its thumbnail from
 * that URL with "_200" appended. A tap on any image starts the activity with the whole picList
 * under the "picList" extra.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvirix.bbk.activity.PicHuaDongActivity;
import com.belvirix.bbk.bean.BBKRepairDetial;
import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

public class RepairsImgFlowAdapter2 extends BaseAdapter {

	private Context context;
	private List<BBKRepairDetial.ImgList> imgList;
	/**
	 * Built once in the constructor, so images added to imgList later are counted by getCount but
	 * are not sent in picList. It holds the URLs without the "_200" suffix, and keeps empty or
	 * null entries as they are.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	public RepairsImgFlowAdapter2(Context context,
			List<BBKRepairDetial.ImgList> imgList) {
		// The constructor iterates the list before it stores any field, so a null imgList fails
		// here.
		for (BBKRepairDetial.ImgList img : imgList) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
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
		if (!ZDevStringUtils.isEmpty(img.imgUrlFull)) {
			ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(img.imgUrlFull + "_200")
					.into(viewHold.flowImg).start();
		} else {
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.flowImg).start();
		}
		// A new listener is set on every bind, so a recycled ImageView never keeps its old one.
		// Every listener sends the same list.
		viewHold.flowImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PicHuaDongActivity.class);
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
