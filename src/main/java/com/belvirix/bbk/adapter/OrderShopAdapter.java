/*
 * Shows the goods being ordered as list rows and lets the user change each quantity in place.
 * getView fills a recycled or new row from one GoodsSQL entry: picture, name, properties, price
 * and current count. The plus and minus buttons change that entry's number in memory, write it to
 * the local database through DatabaseService, ask the owning OrderConfirmationActivity to recount
 * through doCount, and then redraw the list.
 */
package com.belvirix.bbk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.bbk.activity.OrderConfirmationActivity;
import com.belvirix.bbk.bean.GoodsSQL;
import com.belvirix.bbk.sqlite.DatabaseService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class OrderShopAdapter extends BaseAdapter{
	/**
	 * Typed as the concrete activity, not a plain Context, so the button handlers can call its
	 * doCount after a quantity changes.
	 */
	private OrderConfirmationActivity mContext;
	private List<GoodsSQL> goods;
	/**
	 * One database helper per adapter, shared by every row's buttons.
	 */
	private DatabaseService service;
	
	public OrderShopAdapter(OrderConfirmationActivity mContext,List<GoodsSQL> goods) {
		super();
		this.mContext = mContext;
		this.goods = goods;
		this.service=new DatabaseService(mContext);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		// A null convertView means a fresh row: inflate it, bind its views into a holder and keep
		// the holder in the tag so recycled rows skip the lookups.
		if(null==convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_shop_list_item,null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		GoodsSQL entity = (GoodsSQL) getItem(position);
		// An empty image path still goes through the loader with a placeholder and a null source,
		// so a recycled row never keeps the previous item's picture.
		if(!ZDevStringUtils.isEmpty(entity.imagefull)){
    		ZImgLoaders.with(mContext).prepare().load(entity.imagefull).into(viewHold.commodity_pic).start();
    	}else{
    		ZImgLoaders.with(mContext).prepare().placeHoldImg(R.drawable.loadingpic).load(null).into(viewHold.commodity_pic).start();
    	}
		// Each button carries the entity it was last bound to, so a click acts on the item the row
		// shows now, not the one it showed when the listener was first set.
		viewHold.btn_add.setTag(entity);
		viewHold.btn_subtract.setTag(entity);
		viewHold.commodity_name.setText(entity.name);
		viewHold.commodity_propertys.setText(entity.properyStr);
		viewHold.commodity_price.setText("￥"+entity.price);
		viewHold.affirm_count.setText(entity.number+"");
		viewHold.btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsSQL entity = (GoodsSQL) v.getTag();
				entity.number++;
				// Persist first, then recount and redraw, so doCount and the rebuilt rows see the
				// new number; a count of 2 becomes 3 on screen and in storage.
				service.setNumber(entity.number, entity._ID);
				mContext.doCount();
				notifyDataSetChanged();
			}
		});
		
		viewHold.btn_subtract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsSQL entity = (GoodsSQL) v.getTag();
				// The count never goes below 1 from here: at 1 a tap changes nothing, while 3
				// becomes 2 and is saved.
				if(entity.number!=1){
					entity.number--;
					service.setNumber(entity.number, entity._ID);
					mContext.doCount();
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}
	
	private class ViewHold{
		@BindID(id=R.id.commodity_pic)
		public ImageView commodity_pic;
		@BindID(id=R.id.commodity_name)
		public TextView commodity_name;
		@BindID(id=R.id.commodity_propertys)
		public TextView commodity_propertys;
		@BindID(id=R.id.commodity_price)
		public TextView commodity_price;
		@BindID(id=R.id.btn_add)
		public ImageButton btn_add;
		@BindID(id=R.id.affirm_count)
		public EditText affirm_count;
		@BindID(id=R.id.btn_subtract)
		public ImageButton btn_subtract;
	}

}
