/*
 * Feeds an endlessly scrolling strip of goods images. Positions run far past the real list and
 * wrap onto goodsImgList, and each page loads that entry's full image URL through ZImgLoaders. The
 * info bar of the shared flow_image_item layout is hidden on every page. Tapping any page rebuilds
 * the imgList field from every entry's full URL and opens PicHuaDongActivity with it under the
 * "picList" extra.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvirix.bbk.activity.PicHuaDongActivity;
import com.belvirix.bbk.bean.GoodsDetail;
import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsImgFlowAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsDetail.ImgList> goodsImgList;
	/**
	 * Reused across clicks: it is cleared and refilled on each tap, so it matches goodsImgList at
	 * the moment of the click.
	 */
	private List<String> imgList = new ArrayList<String>();

	public GoodsImgFlowAdapter(Context context,
			List<GoodsDetail.ImgList> dataList) {
		this.context = context;
		this.goodsImgList = dataList;
	}

	@Override
	public int getCount() {
		// A near-endless count lets the gallery keep scrolling; real items are reached through the
		// modulo in getItem. An empty list has no pages.
		return goodsImgList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Wraps any position onto the list, e.g. position 7 with 3 images gives index 1.
		return goodsImgList.get(position % goodsImgList.size());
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
					R.layout.flow_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView
					.findViewById(R.id.flow_item_Img);
			viewHold.infor_linear = (LinearLayout) convertView
					.findViewById(R.id.infor_linear);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// Hidden on each bind, fresh or recycled, since this strip shows only the image.
		viewHold.infor_linear.setVisibility(View.GONE);
		final GoodsDetail.ImgList goodsImg = (GoodsDetail.ImgList) getItem(position);
		if (!ZDevStringUtils.isEmpty(goodsImg.imgUrlFull)) {
			ZImgLoaders.with(context).prepare().load(goodsImg.imgUrlFull)
					.into(viewHold.flowImg).start();
		}
		// Set on each bind, replacing the listener a recycled page had. Every page opens the same
		// whole list, not just its own image.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoodsImgFlowAdapter.this.imgList.clear();
				for (GoodsDetail.ImgList imgList : goodsImgList) {
					GoodsImgFlowAdapter.this.imgList.add(imgList.imgUrlFull);
				}
				Intent intent = new Intent(context, PicHuaDongActivity.class);
				intent.putStringArrayListExtra("picList",
						(ArrayList<String>) imgList);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 存放控件
	 */
	private final class ViewHold {
		public ImageView flowImg;
		public LinearLayout infor_linear;
	}

}
