/*
 * Shows the images of one post in a grid and opens a full-screen image activity when one is
 * tapped. The constructor collects each image's imgUrlFull into picList once, in list order. Every
 * cell's click starts PicHuaDongActivity with that same whole list, and the tapped position is not
 * passed. Cells are inflated once and rebound through the ViewHold kept as the view's tag.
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
import com.belvirix.bbk.bean.BBKFriends;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图片显示使用grid
 * 
 */

public class NewFriendGridAdapter extends BaseAdapter {

	private Context context;
	public List<BBKFriends.ImgList> resultsList;
	private LayoutInflater listContainer;
	/**
	 * Snapshot of the image URLs taken at construction, in the same order as resultsList.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	
	public NewFriendGridAdapter(Context context, List<BBKFriends.ImgList> list) {
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			BBKFriends.ImgList imgList = (BBKFriends.ImgList) iterator.next();
			picList.add(imgList.imgUrlFull);
		}
		
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.resultsList = list;
	}

	@Override
	public int getCount() {
		return resultsList.size();
	}

	@Override
	public Object getItem(int position) {
		return resultsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.friend_image_item,
					null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		final BBKFriends.ImgList results = (BBKFriends.ImgList) getItem(position);
		
		if (!ZDevStringUtils.isEmpty(results.imgUrlFull)) {
			ZImgLoaders.with(context).prepare()
			.placeHoldImg(R.drawable.loadingpic)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(results.imgUrlFull+"_200").into(viewHold.img_view).start();
			
		} else {
			// For an empty URL a load with only the placeholder is still started, so a recycled
			// cell shows the placeholder.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.img_view).start();
		}

		viewHold.img_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, PicHuaDongActivity.class);
						// Passing the whole ArrayList lets the opened activity page through every
						// image of the post.
						intent.putStringArrayListExtra("picList", picList);
						context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHold {
		@BindID(id = R.id.flow_item_Img)
		ImageView img_view;
	}
}
