/*
 * Pages through a fixed list of ready-made GridViews: each page's view doubles as its key object,
 * so isViewFromObject is an identity check.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * 商家分类的分页适配器, 每页一个GridView
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private List<GridView> mLists;

	public MyViewPagerAdapter(Context context, List<GridView> mLists) {
		this.mLists = mLists;
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same GridView instance is added each time; destroyItem detaches it so a later
		// instantiateItem can add it again.
		container.addView(mLists.get(position));
		return mLists.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
