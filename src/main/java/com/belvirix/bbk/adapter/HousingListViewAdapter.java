/*
 * Lists entries from resultsList. Each row shows a thumbnail, the title, an optional area followed
 * by the price, and a phone line. The row's position is stored in its ViewHold, and the holder is
 * tagged onto the phone text. A tap therefore reads the number of the row currently shown from
 * resultsList and passes it to isCellphone, which asks for confirmation before placing the call.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKHoust;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class HousingListViewAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	public List<BBKHoust.ResultsList> resultsList;
	private Context context;

	public HousingListViewAdapter(Context context,List<BBKHoust.ResultsList> resultsList) {
		listContainer = LayoutInflater.from(context);
		this.resultsList = resultsList;
		this.context=context;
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.houslist_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		// Refreshed on every bind, since a recycled row's holder still holds the position it
		// showed before.
		viewHold.position=position;
		BBKHoust.ResultsList result = (BBKHoust.ResultsList) getItem(position);
		if (!ZDevStringUtils.isEmpty(result.imgUrlFull)) {
			// The suffix "_200" is appended to the stored URL before loading; loadingpic shows
			// meanwhile and loadingpicz on failure.
			ZImgLoaders.with(context).prepare()
			.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(result.imgUrlFull + "_200").into(viewHold.image_v)
					.start();
		} else {
			// Only the placeholder, so a recycled row neither keeps nor later receives the image
			// of its previous ad.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.image_v).start();
		}
		// Cleared first because the price is appended below; without this a recycled row would
		// keep its old text. With area "80" and price 500 the line reads "80平方  评估价格500", and with
		// no area only "评估价格500".
		viewHold.conten_tv.setText("");
		viewHold.title_tv.setText(result.title);
		if(!ZDevStringUtils.isEmpty(result.area)){
			viewHold.conten_tv.setText(result.area+"平方  ");
		}
		viewHold.conten_tv.append("评估价格"+result.price);
		viewHold.phone_tv.setText("电话："+result.phone);
		viewHold.phone_tv.setTag(viewHold);
		viewHold.phone_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ViewHold holder=(ViewHold) arg0.getTag();
				// The tag set above makes holder.phone_tv the clicked view, and holder.position
				// picks the record the row shows at tap time.
				if(holder.phone_tv==arg0){
					isCellphone(resultsList.get(holder.position).phone);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Shows a two-button hint dialog in which only the left button acts. It starts an ACTION_CALL
	 * intent with a "tel:" URI, which places the call directly and needs the CALL_PHONE
	 * permission. The right button has no listener.
	 */
	public void isCellphone(final String phoneNumber) {
		DialogBuildUtils dialogBuildUtils = new DialogBuildUtils(context,DialogBuildUtils.DialogStyle.HintBtnDialog);
		dialogBuildUtils.setTitle("提示:").setMessage("是否拨打:" + phoneNumber).setLeftButton("拨打", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						context.startActivity(intent);
					}
				}).setRigthButton("取消", null).create().show();
	}

	private class ViewHold {
		@BindID(id = R.id.image_v)
		ImageView image_v;
		@BindID(id = R.id.title_tv)
		TextView title_tv;
		@BindID(id = R.id.conten_tv)
		TextView conten_tv;	
		@BindID(id = R.id.phone_tv)
		TextView phone_tv;
		int position;
	}
}
