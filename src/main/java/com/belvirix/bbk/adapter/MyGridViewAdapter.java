/*
 * Shows one page of a convenience-category list in a grid. The constructor copies at most
 * PAGE_SIZE items of the given list for the requested page index. getView then fills each cell
 * with that item's image, loaded from imgUrlFull, and its shopTypeName. A cell is inflated and
 * bound through the ViewHold only once and stored as the view's tag, so a recycled cell only has
 * its data rebound.
 */
package com.belvirix.bbk.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.bean.BBKConvenience;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevDensityUtils;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter{

	private Activity mContext;
	private List<BBKConvenience.Data> mLists = new ArrayList<BBKConvenience.Data>();

	/**
	 * Number of items per page; the constructor's slice bounds are multiples of it.
	 */
	public final static int PAGE_SIZE = 8;
	
	public MyGridViewAdapter(Activity mcontext,List<BBKConvenience.Data> mlists,int page) {
		this.mContext = mcontext;
		 
		// The slice is [start, end): page 2 gives 16 to 24, and the loop also stops at the list
		// size, so page 2 of a 19-item list holds items 16 to 18 and a page past the end yields an
		// empty adapter.
		int start = PAGE_SIZE * page;  
        int end = PAGE_SIZE * (page+1);  
          
        // Items are copied into this adapter's own list, so later changes to mlists do not reach
        // the grid.
        for (int i = start; i < mlists.size() && i < end; i++) {  
        	mLists.add(mlists.get(i));  
        } 
	}
	
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			// The image is sized only when a cell is first created, to 55 dp converted to pixels,
			// and recycled cells keep that size.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			
			  DisplayMetrics dm = new DisplayMetrics();
			    mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			    //按屏幕密度设置图片的宽高
			    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
			    		ZDevDensityUtils.dip2px(mContext, 55),
			    		ZDevDensityUtils.dip2px(mContext, 55));
			    viewHold.commodity_imag.setLayoutParams(para);
			    
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		BBKConvenience.Data goods = (BBKConvenience.Data)getItem(position);
		
		// No load is started for an empty URL.
		if(!ZDevStringUtils.isEmpty(goods.imgUrlFull)){
			ZImgLoaders.with(mContext).prepare()
			.errorLoadImg(R.drawable.loadingpicz)
			.load(goods.imgUrlFull)
			.into(viewHold.commodity_imag).start();
		}
		
		viewHold.name.setText(goods.shopTypeName);
		return convertView;
	}

	
	private class ViewHold {
		@BindID(id = R.id.img)
		ImageView commodity_imag;
		@BindID(id = R.id.name)
		TextView name;
	}
}
