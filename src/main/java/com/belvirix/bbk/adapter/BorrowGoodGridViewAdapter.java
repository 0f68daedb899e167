/*
 * Backs a grid of goods that can be borrowed, showing each item's name, how many remain and a
 * thumbnail. getCount and getItem read straight from the public resultsList, so a caller that
 * edits or replaces that list must call notifyDataSetChanged itself. getView inflates the cell
 * layout only when no view is given to reuse. It fills a ViewHold through BindID injection and
 * keeps that holder in the view's tag, so later calls skip the view lookups.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKBorrowGoods;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class BorrowGoodGridViewAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater listContainer;
	public List<BBKBorrowGoods.ResultsList> resultsList;
	
	public BorrowGoodGridViewAdapter(Context context, List<BBKBorrowGoods.ResultsList>resultsList){
		this.context=context;
	    this.listContainer = LayoutInflater.from(context);	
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
		// Every row gets id 0, so ids never tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;
		if(convertView==null){
			// Inflating with a null root drops any layout params declared on the layout's root
			// element.
			convertView=listContainer.inflate(R.layout.borrowgoodgrid_item, null);
			viewHold=new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold)convertView.getTag();
		}
		BBKBorrowGoods.ResultsList results=(BBKBorrowGoods.ResultsList)getItem(position);
		viewHold.department_text.setText(results.goodsName);
		// The remaining count is goodsNum minus borrowCount with no lower bound. For example, 10
		// in stock with 3 borrowed shows "剩余7件".
		viewHold.cell_text.setText("剩余"+(results.goodsNum-results.borrowCount)+"件");
		// With no image URL only the placeholder is shown, so a recycled cell neither keeps nor
		// later receives the image of its previous item.
		if(!ZDevStringUtils.isEmpty(results.imgUrlFull)){
			// The image URL is requested with "_200" appended. The error drawable differs from the
			// placeholder, so a failed load looks different from one still loading.
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).errorLoadImg(R.drawable.loadingpicz)
			.load(results.imgUrlFull+"_200").into(viewHold.img_view).start();
		}else{
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).into(viewHold.img_view).start();
		}
		return convertView;
	}

	private class ViewHold{
		@BindID(id=R.id.img_view)
		ImageView img_view;
		@BindID(id=R.id.department_text)
		TextView department_text;
		@BindID(id=R.id.cell_text)
		TextView cell_text;
	}
}
