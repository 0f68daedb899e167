/*
 * Drives the shopping-cart list, where each row is a locally stored cart item and consecutive
 * items with the same shopid form one shop group. getView shows the shop header on a group's first
 * row and a quantity and price total on its last. It also keeps checkedGoods in step with each
 * item's ischeck. The check box, delete, add and subtract controls write the change through
 * DatabaseService, update the item in memory, then call ShopingCarActivity.doCount. Delete, add
 * and subtract also call notifyDataSetChanged, so headers and totals are redrawn.
 */
package com.belvirix.bbk.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.activity.ShopingCarActivity;
import com.belvirix.bbk.bean.GoodsSQL;
import com.belvirix.bbk.sqlite.DatabaseService;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopCarAdapter extends BaseAdapter {
	private ShopingCarActivity mContext;// 上下文
	private List<GoodsSQL> goods;// 数据
	/**
	 * comPrice and count total the current shop's goods. They are summed when the row of the shop's
	 * last item is bound, from the list itself, and reset after it.
	 */
	private double comPrice = 0.00D;// 用来统计本商家的总价
	private int count = 0; // 用来统计本商家的总数
	private DatabaseService service;// 数据库操作
	/**
	 * Public, and changed both while rows are bound and in the check and delete listeners. It
	 * therefore covers only items whose rows have been shown or touched.
	 */
	public ArrayList<GoodsSQL> checkedGoods;// 选中的商品

	public ShopCarAdapter(ShopingCarActivity context, List<GoodsSQL> list) {
		this.mContext = context;
		this.goods = list;
		checkedGoods = new ArrayList<GoodsSQL>();
		// One DatabaseService per adapter, and every listener uses it for its writes.
		service = new DatabaseService(context);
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shopping_cart_list_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		GoodsSQL goods = (GoodsSQL) getItem(position);

		// 获取通一个商家的上一个，下一个商品
		GoodsSQL preGoods = position - 1 < 0 ? null : (GoodsSQL) getItem(position - 1);
		// A neighbour is null at either end of the list, and the header and footer tests below
		// treat that as a group boundary.
		GoodsSQL nexGoods = position + 1 >= getCount() ? null : (GoodsSQL) getItem(position + 1);
		
		// 商品图
		if (!ZDevStringUtils.isEmpty(goods.imagefull)) {
			ZImgLoaders.with(mContext).prepare().load(goods.imagefull).into(viewHold.commodity_pic).start();
		} else {
			ZImgLoaders.with(mContext).prepare().placeHoldImg(R.drawable.loadingpic).load(null).into(viewHold.commodity_pic).start();
		}
		
		// 给一些按钮添加标志
		viewHold.checked_btn.setTag(goods);
		// Each control carries its item as a tag, and each listener reads it back from the clicked
		// view, so the listener acts on the item the row shows now.
		viewHold.del_btn.setTag(goods);
		viewHold.btn_add.setTag(goods);
		viewHold.btn_subtract.setTag(goods);
		
		viewHold.commodity_name.setText(goods.name);
		viewHold.commodity_propertys.setText(goods.properyStr);
		// The price is shown by string concatenation, so 12.5 appears as "￥12.5", not in the
		// two-decimal form used for the total.
		viewHold.commodity_price.setText("￥" + goods.price);
		viewHold.affirm_count.setText(goods.number + "");
		
		// * 把商家条目和商家最终统计单做处理
		// * 如果上一个商品不属于同一个商家
		// * 或者本商品没有上条目
		// **/
		if ((preGoods != null && !preGoods.shopid.equals(goods.shopid)) || preGoods == null) {
			//设置商家名称区域可见
			viewHold.top_group.setVisibility(View.VISIBLE);
			// A shop's items must be adjacent in the list. If they are split, each run gets its
			// own header and its own total.
			viewHold.shop_name.setText(goods.shopname);
		} else {
			//隐藏商家名称区域
			viewHold.top_group.setVisibility(View.GONE);
		}
		
		// * 如果下一个商品不属于同一个商家
		// * 或者本商品没有下条目
		// **/
		if ((nexGoods != null && !nexGoods.shopid.equals(goods.shopid)) || nexGoods == null) {
			//设置商品统计区域可见
			viewHold.bottom_group.setVisibility(View.VISIBLE);
			// 统计总价: 本商家的商品, 从本条往上数
			for (int i = position; i >= 0 && ((GoodsSQL) getItem(i)).shopid.equals(goods.shopid); i--) {
				// The walk goes up from this row and stops at position 0 or at the first row of
				// another shop, so only this group is summed. Example: one shop has 2 items at
				// 10.0, then 1 at 5.5. Binding the second row walks back over both rows, giving
				// count 3 and comPrice 25.5, shown as 共3件商品 and as 25.5 passed to getDecimal with
				// 2.
				count += ((GoodsSQL) getItem(i)).number;
				comPrice += ((GoodsSQL) getItem(i)).number * ((GoodsSQL) getItem(i)).price;
			}
			viewHold.commodity_count.setText("共" + count + "件商品");
			viewHold.commodity_count_price.setText("合计:￥" + ZDevStringUtils.getDecimal(comPrice, 2));
			// 开始统计下一个
			count = 0;
			comPrice = 0.0;
		} else {
			//隐藏商品统计区域
			viewHold.bottom_group.setVisibility(View.GONE);
		}
		//ListView状态复位
		viewHold.checked_btn.setOnCheckedChangeListener(null);
		// 商品选中处理
		if (goods.ischeck == 0) {
			// Binding brings checkedGoods in line with the stored ischeck, so the selection is
			// updated as rows scroll into view.
			if(checkedGoods.contains(goods)){
            	checkedGoods.remove(goods);
            }
			// setChecked runs while no listener is attached, so restoring a recycled box does not
			// write to the database or call doCount for the wrong item.
			viewHold.checked_btn.setChecked(false);
		} else {
			if(!checkedGoods.contains(goods)){
            	checkedGoods.add(goods);
            }
			viewHold.checked_btn.setChecked(true);
		}
		// Attached only after the state is restored, so it fires on user toggles, not on this
		// bind.
		viewHold.checked_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final GoodsSQL goods = (GoodsSQL) buttonView.getTag();
				if (isChecked) {
					// Unlike the other controls, a toggle does not call notifyDataSetChanged; only
					// the activity's doCount reacts to it.
					service.setCheck(1, goods._ID);
					goods.ischeck = 1;
					if(!checkedGoods.contains(goods)){
		            	checkedGoods.add(goods);
		            }
				} else {
					service.setCheck(0, goods._ID);
					goods.ischeck = 0;
					if(checkedGoods.contains(goods)){
		            	checkedGoods.remove(goods);
		            }
				}
				mContext.doCount();
			}
		});
		
		/*
		 * —————————— 删除功能 —————————————
		 */
		viewHold.del_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsSQL goods = (GoodsSQL) v.getTag();
				// Removes the item from storage, from the selection and from the adapter's list.
				// That list is the same object passed to the constructor, so the caller's list
				// shrinks too.
				service.delete(goods._ID);
				if(checkedGoods.contains(goods)){
	            	checkedGoods.remove(goods);
	            }
				ShopCarAdapter.this.goods.remove(goods);
				mContext.doCount();
				// Redrawing after the removal moves the header or the total to the shop's new
				// first or last row.
				notifyDataSetChanged();
			}
		});
		/*
		 * —————————— 加法 ——————————————
		 */
		viewHold.btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsSQL goods = (GoodsSQL) v.getTag();
				// The quantity is raised in memory and then saved, and nothing here sets an upper
				// limit.
				++goods.number;
				service.setNumber(goods.number, goods._ID);
				mContext.doCount();
				notifyDataSetChanged();
			}
		});
		/*
		 * —————————— 减法法 ——————————————
		 */
		viewHold.btn_subtract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoodsSQL goods = (GoodsSQL) v.getTag();
				// Subtract stops at 1, so an item at quantity 1 ignores the tap and can be removed
				// only through del_btn.
				if (goods.number != 1) {
					--goods.number;
					service.setNumber(goods.number, goods._ID);
					mContext.doCount();
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Filled once per inflated row by ZDevInjectUtils.injectView from the BindID ids. top_group
	 * and bottom_group are the shop header and the total footer that getView shows or hides.
	 */
	private class ViewHold {
		@BindID(id = R.id.checked_btn)
		public CheckBox checked_btn;

		// 商家头
		@BindID(id = R.id.top_group)
		public LinearLayout top_group;
		@BindID(id = R.id.shop_name)
		public TextView shop_name;

		// 商品主体区域
		@BindID(id = R.id.commodity_pic)
		public ImageView commodity_pic;
		@BindID(id = R.id.commodity_name)
		public TextView commodity_name;
		@BindID(id = R.id.commodity_propertys)
		public TextView commodity_propertys;
		@BindID(id = R.id.commodity_price)
		public TextView commodity_price;
		@BindID(id = R.id.del_btn)
		public Button del_btn;
		@BindID(id = R.id.btn_add)
		public ImageButton btn_add;
		@BindID(id = R.id.affirm_count)
		public EditText affirm_count;
		@BindID(id = R.id.btn_subtract)
		public ImageButton btn_subtract;

		// 商品底部
		@BindID(id = R.id.bottom_group)
		public LinearLayout bottom_group;
		@BindID(id = R.id.commodity_count)
		public TextView commodity_count;
		@BindID(id = R.id.commodity_count_price)
		public TextView commodity_count_price;

		@BindID(id = R.id.all_checked_btn)
		public CheckBox all_checked_btn;
	}

}
