/*
 * Shows the current user's orders page by page from order/findOrderByPage.htm. getData fetches the
 * first page behind a progress dialog and creates the adapter. The load-more listener appends
 * later pages to that adapter's contentlist. Both paths share pageNumbers and treat a page shorter
 * than countPerPages as the end of the list.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.bbk.adapter.MyIndentAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.OrderList;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;

public class OrderListActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.order_list)
	private ZDevListView order_list;

	private Dialog progressDialog;
	/**
	 * Holds only the first page's response; load-more parses into a local variable of the same
	 * name.
	 */
	private OrderList orderList;
	/**
	 * The page number the next request will ask for. It starts at 1 and advances only after a full
	 * page arrives.
	 */
	private int pageNumbers = 1;
	private MyIndentAdapter adapter;

	@Override
	public int initLayoutView() {
		return R.layout.activity_orderlist;
	}

	@Override
	public void initData() {
		head_title.setText("订单");
		// Created once here and reused by getData's show and dismiss calls.
		progressDialog = new DialogBuildUtils(this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载...").create();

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
		// Appends to the adapter that getData created, so it depends on the first page having
		// loaded.
		order_list.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

			@Override
			public void doLoadMoreData(ZDevListView listView) {
				ZHttpGetRequest get = ZRequestCreator.creatorGet(
						OrderListActivity.this,
						BLConstant.httpPrefix + "order/findOrderByPage.htm");
				get.setValue("accessId", "YOUR_ACCESS_ID");
				get.setValue("countPerPages", BLConstant.countPerPages + "");
				// After a full first page this is 2. For example, with countPerPages 10 and a
				// first page of 10 rows, load-more asks for page 2.
				get.setValue("pageNumbers", pageNumbers + "");
				get.setValue("regUserId", ((AppContext) AppContext.getInstance()).user.regUserId);
				get.setSign("YOUR_SIGN_KEY");
				get.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						OrderList orderList = ZDevBeanUtils.json2Bean(response,
								OrderList.class);
						if (orderList != null) {
							if ("0000".equals(orderList.header.state)) {
								adapter.contentlist
										.addAll(orderList.data.resultsList);
								adapter.notifyDataSetChanged();

								// A short page ends loading; a full page advances the counter so
								// the next scroll fetches the following page.
								if (orderList.data.resultsList.size() < BLConstant.countPerPages) {
									order_list.finishedLoad("已显示全部");
								} else {
									pageNumbers++;
								}
							} else {
								// A non-"0000" state or an unparseable response ends loading with
								// the same message as a short page.
								order_list.finishedLoad("已显示全部");
							}

						} else {
							order_list.finishedLoad("已显示全部");
						}

					}

					@Override
					public void onFailure() {
						// A network failure also ends loading and does not retry.
						order_list.finishedLoad("已显示全部");
					}
				});
			}
		});

	}

	/**
	 * Sends the same query as load-more but builds a fresh adapter instead of appending.
	 */
	private void getData() {
		progressDialog.show();
		AppContext appContext = (AppContext) AppContext.getInstance();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(this,
				BLConstant.httpPrefix + "order/findOrderByPage.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setValue("countPerPages", BLConstant.countPerPages + "");
		get.setValue("pageNumbers", pageNumbers + "");
		get.setValue("regUserId", appContext.user.regUserId);
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				orderList = ZDevBeanUtils.json2Bean(response, OrderList.class);

				if (orderList != null) {
					if ("0000".equals(orderList.header.state)) {
						adapter = new MyIndentAdapter(OrderListActivity.this,
								orderList.data.resultsList);
						order_list.setAdapter(adapter);

						// With fewer rows than one page, loading ends at once and no load-more
						// request is made.
						if (orderList.data.resultsList.size() < BLConstant.countPerPages) {
							order_list.finishedLoad("已显示全部");
						} else {
							pageNumbers++;
						}
					} else {
						// A state other than "0000" leaves no adapter set, so the list stays
						// empty.
						NewDataToast.makeText(OrderListActivity.this,
								"当前没有订单信息...").show();
					}

				} else {
					NewDataToast.makeText(OrderListActivity.this, "当前没有订单信息...")
							.show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeText(OrderListActivity.this, "当前没有订单信息...")
						.show();
			}
		});

	}
}
