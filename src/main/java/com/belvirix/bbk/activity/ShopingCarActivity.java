/*
 * Shows the signed-in user's cart rows from the local SQLite store, keeps a running total of the
 * checked items, and hands the checked rows to OrderConfirmationActivity. getData reads the rows
 * into goods on a background thread, sums price × number over the checked rows, and builds
 * ShopCarAdapter over that same list. The select-all box writes each row's flag to both goods and
 * the database, and doCount then recomputes the total. Both buttons return early until the adapter
 * exists.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.bbk.adapter.ShopCarAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.GoodsSQL;
import com.belvirix.bbk.sqlite.DatabaseService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * 购物车界面
 */
public class ShopingCarActivity extends ZDevActivity {

	/** bind & field */
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.listView)
	private ListView listView;
	@BindID(id=R.id.all_checked_btn)
	private CheckBox all_checked_btn;
	@BindID(id=R.id.shopcar_count)
	private TextView shopcar_count;
	@BindID(id=R.id.buy_btn)
	private Button buy_btn;
	
	/**购物车适配器*/
	public ShopCarAdapter adapter;
	
	/**
	 * Rows for the current user, shared with the adapter, so flag changes made here appear after
	 * notifyDataSetChanged.
	 */
	private List<GoodsSQL> goods;
	/**
	 * Sum of price × number over rows whose ischeck is 1, shown in shopcar_count.
	 */
	private double countPrice = 0;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_shopcar;
	}

	@Override
	public void initData() {
		head_title.setText("购物车");
		getData();
	}
	
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(adapter == null){
					return;
				}
				// 带上全部选中的商品, 列表还没画到的也算
				adapter.checkedGoods.clear();
				// Rebuilt from goods rather than from the rows the adapter has drawn, so the list
				// holds each row flagged 1 once, with nothing left over from earlier taps.
				for (int i = 0; i < goods.size(); i++) {
					if(goods.get(i).ischeck == 1){
						adapter.checkedGoods.add(goods.get(i));
					}
				}
				Intent intent=new Intent(ShopingCarActivity.this,OrderConfirmationActivity.class);
				// An empty selection still opens the confirmation screen, with an empty list.
				intent.putExtra("goods", adapter.checkedGoods);
				startActivity(intent);
			}
		});
		
		all_checked_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(adapter == null){
					return;
				}
				// Each flag is written to the database as well as to goods, so the choice is still
				// there when getData reloads.
				DatabaseService service=new DatabaseService(ShopingCarActivity.this);
				if(isChecked){
					for (int i = 0; i < goods.size(); i++) {
						GoodsSQL g=goods.get(i);
						g.ischeck=1;
						service.setCheck(1, g._ID);
					}
					adapter.notifyDataSetChanged();
				}else{
					for (int i = 0; i < goods.size(); i++) {
						GoodsSQL g=goods.get(i);
						g.ischeck=0;
						service.setCheck(0, g._ID);
					}
					adapter.notifyDataSetChanged();
				}
				// The total is rebuilt after the flags change, e.g. checked rows at 12.5 × 2 and 3
				// × 1 give 28.0.
				doCount();
			}
		});
	}

	
	public void doCount(){
		// Reset first, because the field still holds the total computed by getData.
		countPrice=0;
		for (int i = 0; i < goods.size(); i++) {
			GoodsSQL g=goods.get(i);
			if(g.ischeck==1){
				countPrice+=g.price*g.number;
			}
		}
		countPrice=ZDevStringUtils.getDecimal(countPrice, 2);
		shopcar_count.setText("合计:"+countPrice);
	}
	
	
	private void getData() {
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				// OK requires a cursor that maps to a non-null list; an empty list still counts as
				// OK and shows an empty cart, while a null cursor or a failed mapping shows the
				// toast.
				if(status.what == OK){
					adapter = new ShopCarAdapter(ShopingCarActivity.this, goods);
					listView.setAdapter(adapter);
					shopcar_count.setText("合计:"+countPrice);
				}else{
					NewDataToast.makeText(ShopingCarActivity.this, "购物车还没有商品..").show();
				}
			}

			@Override
			public Message doBackgroundTask() {
				AppContext app=(AppContext) AppContext.getInstance();
				Message msg=new Message();
				// Starts as FAIL, so every path except the return inside the try reports failure.
				msg.what = FAIL;
				DatabaseService service=new DatabaseService(ShopingCarActivity.this);
				Cursor cursor=service.getData(app.user.regUserId);
				if(cursor != null){
					try {
						goods = ZDevBeanUtils.cursor2BeanList(cursor, GoodsSQL.class);
						cursor.close();
						if(goods != null){
							for (int i = 0; i < goods.size(); i++) {
								GoodsSQL g=goods.get(i);
								if(g.ischeck == 1){
									// Adds to the field without resetting it first; the field
									// starts at 0 when the activity is created.
									countPrice += g.price * g.number;
								}
							} 
							countPrice = ZDevStringUtils.getDecimal(countPrice, 2);
							msg.what = OK;
							return msg;
						}
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				}
				return msg;
			}
		}.execute();
	}

}
