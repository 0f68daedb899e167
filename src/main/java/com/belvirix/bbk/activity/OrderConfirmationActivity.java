/*
 * Submits a checkout for the goods passed in through the Intent extra "goods". It fills the
 * recipient fields from the AppContext user and house data and totals the checked items into
 * price_tv. Either pay button groups the checked items by shop into an OderSubmitVO, serializes it
 * to JSON and hands it to doOrder. doOrder posts the JSON with a progress dialog showing, then
 * opens OrderListActivity or shows an error toast. The goods list must be non-null, because
 * initData finishes the activity otherwise.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.adapter.OrderShopAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKOnlyHeader;
import com.belvirix.bbk.bean.GoodsSQL;
import com.belvirix.bbk.bean.OderSubmitVO;
import com.belvirix.bbk.bean.OrderCommodityVO;
import com.belvirix.bbk.bean.OrderShopVO;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpPostRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OrderConfirmationActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.user_name)
	private EditText user_name;
	@BindID(id = R.id.user_phone)
	private EditText user_phone;
	@BindID(id = R.id.user_address)
	private EditText user_address;
	@BindID(id = R.id.shop_list)
	private ListView shop_list;
	@BindID(id = R.id.remark_edit)
	private EditText remark_edit;
	@BindID(id = R.id.offline_buy_btn)
	private Button offline_buy_btn;
	@BindID(id = R.id.ok_buy_btn)
	private Button ok_buy_btn;
	@BindID(id = R.id.price_tv)
	private TextView price_tv;

	/**
	 * Cart lines from the Intent; the total and both submit handlers read only entries whose
	 * ischeck is 1.
	 */
	private ArrayList<GoodsSQL> goods;
	private OrderShopAdapter adapter;
	/**
	 * Total of the checked lines, recomputed from zero on every doCount call.
	 */
	private double countPrice;
	/**
	 * Replaced by a new dialog on each doOrder call; the response callbacks dismiss whichever
	 * dialog this field holds at that moment.
	 */
	private Dialog progressDialog;

	@Override
	public int initLayoutView() {
		return R.layout.activity_order;
	}

	@Override
	public void initData() {
		head_title.setText("确认订单");
		goods = (ArrayList<GoodsSQL>) getIntent().getSerializableExtra("goods");
		AppContext appContext = (AppContext) AppContext.getInstance();
		user_name.setText(appContext.user.regUserName);
		user_phone.setText(appContext.user.mobileNo);
		user_address.setText(appContext.userHouse.cellName
				+ appContext.userHouse.buildingName
				+ appContext.userHouse.numberName);
		// The user fields are already filled by this point; returning here skips doCount and the
		// adapter, which would fail on a null list.
		if (goods == null) {
			finish();
			return;
		}

		doCount();
		adapter = new OrderShopAdapter(this, goods);
		shop_list.setAdapter(adapter);
	}

	/**
	 * Sums price times number over the checked goods. For example, checked lines of 12.5 × 3 and 4
	 * × 2 with an unchecked 9 × 1 give 37.5 + 8 = 45.5.
	 */
	public void doCount() {
		countPrice = 0d;
		for (int i = 0; i < goods.size(); i++) {
			GoodsSQL goodSql = goods.get(i);
			if (goodSql.ischeck == 1) {
				countPrice += goodSql.price * goodSql.number;
			}
		}
		// The sum goes through getDecimal with 2 before display; it is not rounded while it is
		// summed.
		countPrice = ZDevStringUtils.getDecimal(countPrice, 2);
		price_tv.setText("合计:" + countPrice);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 线下付款
		offline_buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext appContext = (AppContext) AppContext.getInstance();
				OderSubmitVO oderSubmit = new OderSubmitVO();
				oderSubmit.phone = appContext.user.mobileNo;
				// The offline button sends payType 2; the online handler below builds the same
				// payload with payType 1.
				oderSubmit.payType = 2;
				oderSubmit.receivingAddress = appContext.userHouse.cellName
						+ appContext.userHouse.buildingName
						+ appContext.userHouse.numberName;
				oderSubmit.receivingUserName = appContext.user.regUserName;
				oderSubmit.regUserId = appContext.user.regUserId;
				String remark = remark_edit.getText().toString();
				if (!ZDevStringUtils.isEmpty(remark)) {
					oderSubmit.remark = remark;
				}
				oderSubmit.shopList = new ArrayList<OrderShopVO>();
				// Keyed by shopid, so checked items from one shop share a single OrderShopVO and
				// its commodityList.
				HashMap<String, OrderShopVO> vos = new HashMap<String, OrderShopVO>();

				OrderShopVO shopVO;
				for (int i = 0; i < goods.size(); i++) {
					GoodsSQL good = goods.get(i);
					if (good.ischeck != 1) {
						continue;
					}
					// The first item seen for a shop creates its entry; later items for that shop
					// append to the same list.
					if (vos.containsKey(good.shopid)) {
						shopVO = vos.get(good.shopid);
					} else {
						shopVO = new OrderShopVO();
						shopVO.shopId = good.shopid;
						shopVO.commodityList = new ArrayList<OrderCommodityVO>();
						vos.put(good.shopid, shopVO);
					}

					OrderCommodityVO vo = new OrderCommodityVO();
					vo.commodityId = good.commodityid;
					vo.num = good.number;
					vo.skuName = good.properyStr;
					vos.put(good.shopid, shopVO);

					shopVO.commodityList.add(vo);
				}

				@SuppressWarnings("rawtypes")
				Iterator iter = vos.entrySet().iterator();
				while (iter.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, OrderShopVO> entry = (Map.Entry<String, OrderShopVO>) iter
							.next();
					oderSubmit.shopList.add(entry.getValue());
				}

				// If no item is checked, the JSON still goes out, with an empty shopList.
				String orderJson = ZDevBeanUtils.bean2Json(oderSubmit);
				doOrder(orderJson);
			}
		});

		// 在线支付
		ok_buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext appContext = (AppContext) AppContext.getInstance();
				OderSubmitVO oderSubmit = new OderSubmitVO();
				oderSubmit.phone = appContext.user.mobileNo;
				// Online payment: payType 1. Grouping and serialization are identical to the
				// offline handler.
				oderSubmit.payType = 1;
				oderSubmit.receivingAddress = appContext.userHouse.cellName
						+ appContext.userHouse.buildingName
						+ appContext.userHouse.numberName;
				oderSubmit.receivingUserName = appContext.user.regUserName;
				oderSubmit.regUserId = appContext.user.regUserId;
				String remark = remark_edit.getText().toString();
				if (!ZDevStringUtils.isEmpty(remark)) {
					oderSubmit.remark = remark;
				}
				oderSubmit.shopList = new ArrayList<OrderShopVO>();
				HashMap<String, OrderShopVO> vos = new HashMap<String, OrderShopVO>();

				OrderShopVO shopVO;
				for (int i = 0; i < goods.size(); i++) {
					GoodsSQL good = goods.get(i);
					if (good.ischeck != 1) {
						continue;
					}
					if (vos.containsKey(good.shopid)) {
						shopVO = vos.get(good.shopid);
					} else {
						shopVO = new OrderShopVO();
						shopVO.shopId = good.shopid;
						shopVO.commodityList = new ArrayList<OrderCommodityVO>();
						vos.put(good.shopid, shopVO);
					}

					OrderCommodityVO vo = new OrderCommodityVO();
					vo.commodityId = good.commodityid;
					vo.num = good.number;
					vo.skuName = good.properyStr;
					vos.put(good.shopid, shopVO);

					shopVO.commodityList.add(vo);
				}

				@SuppressWarnings("rawtypes")
				Iterator iter = vos.entrySet().iterator();
				while (iter.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, OrderShopVO> entry = (Map.Entry<String, OrderShopVO>) iter
							.next();
					oderSubmit.shopList.add(entry.getValue());
				}

				String orderJson = ZDevBeanUtils.bean2Json(oderSubmit);
				doOrder(orderJson);

			}
		});

	}

	/**
	 * Shows a progress dialog, posts accessId, orderJson and a signature to order/orderSubmit.htm,
	 * and dismisses the dialog in both callbacks.
	 */
	private void doOrder(String orderJson) {
		progressDialog = new DialogBuildUtils(this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("请稍后").create();
		progressDialog.show();

		ZHttpPostRequest post = ZRequestCreator.creatorPost(this,
				BLConstant.httpPrefix + "order/orderSubmit.htm");
		post.setPostValue("accessId", "YOUR_ACCESS_ID");
		post.setPostValue("orderJson", orderJson);
		post.setSign("YOUR_SIGN_KEY");
		post.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				BBKOnlyHeader orderResult = ZDevBeanUtils.json2Bean(response,
						BBKOnlyHeader.class);
				// Only a parsed header whose state equals "0000" counts as placed; an unparseable
				// response or any other state shows the failure toast.
				if (orderResult != null && "0000".equals(orderResult.header.state)) {

					Intent intent = new Intent(OrderConfirmationActivity.this,
							OrderListActivity.class);
					// Opens the order list without finishing this screen, so back navigation
					// returns here.
					startActivity(intent);

				} else {
					NewDataToast.makeErrorText(OrderConfirmationActivity.this,
							"下单失败").show();
				}

			}

			@Override
			public void onFailure() {
				// A transport failure shows the same toast as a rejected order.
				progressDialog.dismiss();
				NewDataToast.makeErrorText(OrderConfirmationActivity.this,
						"下单失败").show();
			}
		});

	}

}
