/*
 * Feeds a looping carousel of advertisements, each page from shanxi_flow_image_item showing an
 * image, a title and a synopsis. getCount reports Integer.MAX_VALUE and getItem wraps the position
 * with a modulo, so the ads repeat in order. A tap on a page opens BoutiqueGoodsDetailActivity
 * with the ad's url as the "commodityId" extra.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.activity.BoutiqueGoodsDetailActivity;
import com.belvirix.bbk.bean.Advertisement;
import com.belvirix.longxing.R;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class ShanXiActivitiesImgFlowAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not be null. getItem divides by its size, and getCount returning 0 for an empty list
	 * keeps getItem from being called then.
	 */
	private List<Advertisement.Data> advertisementList;

	public ShanXiActivitiesImgFlowAdapter(Context context,
			List<Advertisement.Data> advertisementList) {
		this.context = context;
		this.advertisementList = advertisementList;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the view scroll almost without end. The real count comes from
		// getItem's modulo. An empty list has no pages.
		return advertisementList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 ads, position 7 shows ad 1.
		return advertisementList.get(position % advertisementList.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw virtual position, so the same ad gets a different id on every lap.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shanxi_flow_image_item, null);
			viewHold = new ViewHold();
			viewHold.flowImg = (ImageView) convertView
					.findViewById(R.id.flow_item_Img);
			viewHold.title = (TextView) convertView.findViewById(R.id.title);
			viewHold.synopsis = (TextView) convertView.findViewById(R.id.synopsis);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		final Advertisement.Data activities = (Advertisement.Data) getItem(position);
		viewHold.title.setText(activities.adName);
		viewHold.synopsis.setText(activities.synopsis);
		if (!ZDevStringUtils.isEmpty(activities.imgUrlFull)) {
			ZImgLoaders.with(context).prepare().load(activities.imgUrlFull)
					.into(viewHold.flowImg).start();
		}
		// The listener goes on the whole page, not just the image. It is replaced on each bind, so
		// a recycled page opens the ad it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						context,
						BoutiqueGoodsDetailActivity.class);
				// The ad's url field, not a separate id field, is sent under the "commodityId"
				// key.
				intent.putExtra("commodityId",activities.url);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the page's image and both text views, so recycled pages skip findViewById.
	 */
	private final class ViewHold {
		public ImageView flowImg;
		public TextView title;
		public TextView synopsis;
	}

}
