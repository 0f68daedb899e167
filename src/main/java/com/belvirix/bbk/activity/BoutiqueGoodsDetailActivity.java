/*
 * Loads one commodity's details from the server, using the commodityId carried by the starting
 * Intent, and fills the name, shop, price views, an image flow, one selectable grid per property
 * and an HTML description. Each grid tap records a value in chosen, keyed by property name. The
 * buy button checks login and requires a choice for every property that has values. It then writes
 * one row into the local shopping-car database and opens the cart screen. goodsDetail stays null
 * until a successful response arrives, so buying does nothing before then.
 */
package com.belvirix.bbk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.bbk.adapter.GoodsAttGridViewAdapter;
import com.belvirix.bbk.adapter.GoodsImgFlowAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.GoodsDetail;
import com.belvirix.bbk.bean.GoodsSQL;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.sqlite.DatabaseService;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ProgressWebView;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商品详情: 选择属性, 加入购物车
 */
public class BoutiqueGoodsDetailActivity extends ZDevActivity {
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	@BindID(id = R.id.commodityName)
	private TextView commodityName;
	@BindID(id = R.id.shopname_tv)
	private TextView shopname_tv;
	@BindID(id = R.id.price)
	private TextView price;
	@BindID(id = R.id.marketPrice)
	private TextView marketPrice;
	@BindID(id = R.id.goods_attur_ll)
	private LinearLayout goods_attur_ll;
	@BindID(id = R.id.shop_webView)
	private ProgressWebView shop_webView;
	@BindID(id = R.id.shop_char)
	private Button shop_char;
	@BindID(id = R.id.buy_btn)
	private Button buy_btn;

	/**
	 * Set only by showDetail after an accepted response; the buy handler returns early while it is
	 * null.
	 */
	private GoodsDetail goodsDetail;
	// 属性名 -> 选中的属性值
	private Map<String, String> chosen = new LinkedHashMap<String, String>();

	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquedetail;
	}

	@Override
	public void initData() {
		head_title.setText("商品详情");
		// GET to the detail URL with the commodity id and access id as parameters, signed before
		// it is sent.
		ZHttpGetRequest get = ZRequestCreator.creatorGet(this, BLConstant.boutique_goods_detail_url);
		get.setValue("commodityId", getIntent().getStringExtra("commodityId"));
		get.setValue("accessId", BLConstant.accessId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// The body is parsed only when it is non-empty JSON; otherwise detail is null and
				// the else branch shows the generic failure text.
				GoodsDetail detail = ZDevStringUtils.isNoEmptyAndIsJson(response)
						? ZDevBeanUtils.json2Bean(response, GoodsDetail.class) : null;
				// Only a header state equal to "0000" is displayed; any other state toasts the
				// server's own msg instead.
				if (detail != null && "0000".equals(detail.header.state)) {
					showDetail(detail);
				} else {
					NewDataToast.makeText(BoutiqueGoodsDetailActivity.this,
							detail != null ? detail.header.msg : "加载失败").show();
				}
			}

			@Override
			public void onFailure() {
				// Reached when the request itself fails, as opposed to the server answering with a
				// non-accepted state.
				NewDataToast.makeErrorText(BoutiqueGoodsDetailActivity.this, "加载失败").show();
			}
		});
	}

	private void showDetail(GoodsDetail detail) {
		goodsDetail = detail;
		GoodsDetail.Data data = detail.data;
		commodityName.setText(data.commodityName);
		shopname_tv.setText(data.shopName);
		price.setText("￥" + data.price);
		marketPrice.setText("￥" + data.marketPrice);
		// The flow and its dot indicator are attached only when there is at least one image; with
		// none, the ViewFlow keeps no adapter.
		if (data.imgList != null && data.imgList.size() > 0) {
			main_viewflow.setAdapter(new GoodsImgFlowAdapter(this, data.imgList));
			main_viewflow.setFlowIndicator(main_viewflowindic);
		}
		if (data.properyList != null) {
			for (final GoodsDetail.ProperyList att : data.properyList) {
				// A property with no value list gets no label or grid, and the buy handler skips
				// it too, so it is never required.
				if (att.valueList == null) {
					continue;
				}
				TextView name = new TextView(this);
				name.setText(att.properyName);
				goods_attur_ll.addView(name);
				// ScrollGridView measures all of its rows, so every value shows inside the page
				// instead of the grid scrolling on its own.
				ScrollGridView grid = new ScrollGridView(this);
				grid.setNumColumns(4);
				grid.setAdapter(new GoodsAttGridViewAdapter(this, att));
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each tap overwrites this property's entry, so only the last choice
						// counts; tapping 红 and then 蓝 under 颜色 leaves 颜色 -> 蓝.
						chosen.put(att.properyName, att.valueList.get(position).properyValueName);
						// Marks the tapped cell selected and clears every other visible cell in
						// this grid, so one cell per property looks chosen.
						for (int i = 0; i < parent.getChildCount(); i++) {
							parent.getChildAt(i).setSelected(parent.getChildAt(i) == view);
						}
					}
				});
				goods_attur_ll.addView(grid);
			}
		}
		// Null details are loaded as empty HTML, with no base URL.
		shop_webView.loadDataWithBaseURL(null, data.details == null ? "" : data.details,
				"text/html", "utf-8", null);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shop_char.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cart opens only for a logged-in user; otherwise loggedIn has already shown
				// its toast.
				if (loggedIn()) {
					startActivity(new Intent(BoutiqueGoodsDetailActivity.this, ShopingCarActivity.class));
				}
			}
		});
		buy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buying needs a logged-in user and a loaded detail.
				if (!loggedIn() || goodsDetail == null) {
					return;
				}
				GoodsDetail.Data data = goodsDetail.data;
				StringBuilder propery = new StringBuilder();
				// Builds "name:value " pairs in property order and stops at the first property
				// with values but no choice, toasting its name; 颜色 -> 蓝 and 尺码 -> M give "颜色:蓝
				// 尺码:M" after the trim below.
				if (data.properyList != null) {
					for (GoodsDetail.ProperyList att : data.properyList) {
						if (att.valueList == null) {
							continue;
						}
						String value = chosen.get(att.properyName);
						if (value == null) {
							NewDataToast.makeText(BoutiqueGoodsDetailActivity.this, "请选择" + att.properyName).show();
							return;
						}
						propery.append(att.properyName).append(":").append(value).append(" ");
					}
				}
				AppContext app = (AppContext) AppContext.getInstance();
				GoodsSQL goods = new GoodsSQL();
				goods.commodityid = data.commodityId;
				// The first image's full URL, or null when there are no images.
				goods.imagefull = data.imgList != null && data.imgList.size() > 0 ? data.imgList.get(0).imgUrlFull : null;
				goods.price = Double.parseDouble(data.price);
				// The new row starts checked, with a quantity of 1.
				goods.ischeck = 1;
				goods.userid = app.user.regUserId;
				goods.name = data.commodityName;
				goods.number = 1;
				goods.properyStr = propery.toString().trim();
				goods.shopid = data.shopId;
				goods.shopname = data.shopName;
				// A false result from insert is reported as the goods already being in the cart;
				// the cart screen opens either way.
				if (!new DatabaseService(BoutiqueGoodsDetailActivity.this).insert(goods)) {
					NewDataToast.makeText(BoutiqueGoodsDetailActivity.this, "购物车中已有该商品").show();
				}
				startActivity(new Intent(BoutiqueGoodsDetailActivity.this, ShopingCarActivity.class));
			}
		});
	}

	/** 购物车属于登录的用户: 游客先登录 */
	private boolean loggedIn() {
		// Login is judged solely by AppContext's user being non-null.
		if (((AppContext) AppContext.getInstance()).user != null) {
			return true;
		}
		NewDataToast.makeText(this, "请先登录").show();
		return false;
	}
}
