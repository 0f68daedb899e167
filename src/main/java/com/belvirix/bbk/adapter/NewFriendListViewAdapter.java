/*
 * Lists friend-circle posts. Each row shows the poster's avatar, nickname, content and formatted
 * time. When the post has images, the row also shows a nested grid backed by a new
 * NewFriendGridAdapter. Rows are inflated once and rebound through the ViewHold stored as the
 * view's tag.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKFriends;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class NewFriendListViewAdapter extends BaseAdapter {

	private Context context;
	public List<BBKFriends.ResultsList> listItems;
	private LayoutInflater listContainer;// 视图容器
	/**
	 * A field rather than a local, but getView reassigns it on every call before using it, so
	 * during a bind it always refers to the row being bound.
	 */
	ViewHold viewHold = null;

	public NewFriendListViewAdapter(Context cont,
			List<BBKFriends.ResultsList> articleList) {
		this.context = cont;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = articleList;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.new_forum_list_item,
					null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		final BBKFriends.ResultsList bbs = (BBKFriends.ResultsList) getItem(position);
		
		if (!ZDevStringUtils.isEmpty(bbs.photoFull)) {
			ZImgLoaders.with(context).prepare()
			.placeHoldImg(R.drawable.loadingpic)
			.errorLoadImg(R.drawable.loadingpicz)
			.load(bbs.photoFull+"_200").into(viewHold.avatar).start();
			
		}else{
			// With no photo URL, the default avatar drawable is shown as the placeholder.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.avatar_demo).into(viewHold.avatar).start();
		}
		viewHold.committee_content.setText(bbs.content);// 回复内容
		viewHold.friends_name.setText(bbs.nickName);// 人
		
		if (!ZDevStringUtils.isEmpty(bbs.starttimeStamp)){
			// starttimeStamp is formatted into a display date by ZDevStringUtils.getStandardDate.
			viewHold.committee_time.setText(ZDevStringUtils.getStandardDate(bbs.starttimeStamp));// 时间
		}
		
		// imgList must be non-null for every post. An empty list clears the grid's adapter, so a
		// recycled row shows no images.
		if(bbs.imgList.size() > 0){
			// A new grid adapter is built on every bind, so its URL list matches this post's
			// images at bind time.
			viewHold.img_gridview.setAdapter(new NewFriendGridAdapter(
					context, bbs.imgList));
		}else{
			viewHold.img_gridview.setAdapter(null);
		}

		return convertView;
	}

	
	private class ViewHold {
		@BindID(id = R.id.avatar)
		ImageView avatar;
		@BindID(id = R.id.friends_name)
		TextView friends_name;// 动态名字
		@BindID(id = R.id.committee_time)
		TextView committee_time;// 动态时间
		@BindID(id = R.id.committee_content)
		TextView committee_content;// 动态
		@BindID(id = R.id.committee_tag)
		TextView committee_tag;// 标签
		//图片展示
		@BindID(id = R.id.img_gridview)
		ScrollGridView img_gridview;
	}
}
