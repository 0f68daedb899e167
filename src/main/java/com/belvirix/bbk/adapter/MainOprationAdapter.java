/*
 * Drives a RecyclerView of eight fixed shortcut buttons built in the constructor, each a label
 * with its icon drawn above the text. onCreateViewHolder inflates list_item, and MyViewHolder
 * finds the button in it. onBindViewHolder sets the label and icon, and adds a click handler that
 * reports the button and its position only when a listener is registered at that moment. So
 * setOnItemClickLitener has to be called before rows are bound, or rows bound earlier stay without
 * clicks.
 */
package com.belvirix.bbk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belvirix.bbk.bean.MainOpration;
import com.belvirix.longxing.R;

import java.util.ArrayList;
import java.util.List;

public class MainOprationAdapter extends RecyclerView.Adapter<MainOprationAdapter.MyViewHolder>{
	public Context context;
	private OnItemClickLitener mOnItemClickLitener;
	public List<MainOpration> icons;
	public MainOprationAdapter(Context context){
		this.context=context;
		// List order is the position order: position 0 is 物业通知 and position 7 is 访客通行证.
		this.icons = new ArrayList<MainOpration>();
		icons.add(new MainOpration("物业通知", R.drawable.fragment_mian_3));// fragment_mian_3
		icons.add(new MainOpration("物业报修", R.drawable.fragment_mian_1));// fragment_mian_1
		icons.add(new MainOpration("账单推送", R.drawable.fragment_mian_2));// fragment_mian_2
		icons.add(new MainOpration("物业呼叫", R.drawable.fragment_mian_4));// fragment_mian_4
		icons.add(new MainOpration("投诉建议", R.drawable.fragment_mian_5));// fragment_mian_5
		icons.add(new MainOpration("交易买卖", R.drawable.fragment_mian_6));// fragment_mian_6
		icons.add(new MainOpration("物品借用", R.drawable.fragment_mian_8));// fragment_mian_8
		icons.add(new MainOpration("访客通行证", R.drawable.fragment_mian_9));// fragment_mian_9
	}
	
	public static class MyViewHolder extends RecyclerView.ViewHolder  {
		public Button recyc_item;
		public MyViewHolder(View arg0) {
			super(arg0);
			recyc_item=(Button) arg0.findViewById(R.id.recyc_item);
		}
	}
	@Override
	public int getItemCount() {
		return icons.size();
	}
	
	
	
	@Override
	public void onBindViewHolder(final MyViewHolder arg0, final int arg1) {
		MainOpration bean=icons.get(arg1);
		arg0.recyc_item.setText(bean.name);
		final Drawable top=context.getResources().getDrawable(bean.resID);
		// Places the icon above the text at its own intrinsic size and clears the other three
		// sides.
		arg0.recyc_item.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		if (mOnItemClickLitener != null) {
			arg0.recyc_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("111111");
					// Reports the position captured when this holder was bound.
					mOnItemClickLitener.onItemClick(arg0.recyc_item, arg1);
				}
			});
		}
	}
	/**
	 * Holds only the most recently created holder and is overwritten on each onCreateViewHolder
	 * call.
	 */
	public MyViewHolder viewHolder;
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		View view = LayoutInflater.from(arg0.getContext()).inflate(R.layout.list_item, null);
		viewHolder =  new MyViewHolder(view);
		return viewHolder;
	}
	public interface OnItemClickLitener
	{
	    void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
	    this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
