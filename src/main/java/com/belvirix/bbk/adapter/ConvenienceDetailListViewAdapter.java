/*
 * Fills a text-only list of shops, each row showing its name, address, phone and a distance in
 * kilometres. getView inflates conveniencelist_item only when no view is given to reuse. It keeps
 * an injected ViewHold in the view's tag, and all four texts are rewritten on every call, so a
 * reused row carries nothing over. The context is used only to build the inflater, and the public
 * resultsList is read directly.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKConvenienceDetail;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.util.ZDevInjectUtils;

import java.util.List;

public class ConvenienceDetailListViewAdapter extends BaseAdapter{
	private LayoutInflater listContainer;
	public List<BBKConvenienceDetail.ResultsList> resultsList;
	
	public ConvenienceDetailListViewAdapter(Context context,List<BBKConvenienceDetail.ResultsList>resultsList){
		 listContainer = LayoutInflater.from(context);
		 this.resultsList=resultsList;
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
		// Every row gets id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;
		if(convertView==null){
			convertView=listContainer.inflate(R.layout.conveniencelist_item, null);
			viewHold=new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		BBKConvenienceDetail.ResultsList results=(BBKConvenienceDetail.ResultsList)getItem(position);
		viewHold.name.setText(results.shopName);
		viewHold.address.setText("地址："+results.shopAddress);
		viewHold.phone.setText("电话："+results.phone);
		// The distance is shown with a unit but no label. For example, 2.3 becomes "2.3千米".
		viewHold.juli.setText(results.distance+"千米");
		return convertView;
	}
	
	private class ViewHold{
		@BindID(id=R.id.name)
		TextView name;
		@BindID(id=R.id.address)
		TextView address;
		@BindID(id=R.id.phone)
		TextView phone;
		@BindID(id=R.id.juli)
		TextView juli;
	}
}
