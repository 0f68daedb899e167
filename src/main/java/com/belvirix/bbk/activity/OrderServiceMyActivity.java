/*
 * Lists the user's celebration bookings. On start it shows a progress dialog and sends one GET to
 * the booking-list endpoint for the user's cell and user id. The JSON reply is mapped to
 * OrderServiceMy. The ListView is filled through OrderServiceMyAdapter only when the header state
 * is "0000" and the results list is non-empty. Every other outcome, including a failed request,
 * shows the same "no bookings" toast.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.adapter.OrderServiceMyAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.OrderServiceMy;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;
import com.lanrilor.util.ZDevBeanUtils;

public class OrderServiceMyActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.listView)
	private ListView listView;

	@Override
	public int initLayoutView() {
		return R.layout.activity_orderservicemy;
	}

	@Override
	public void initData() {
		head_title.setText("我的预约");

		final Dialog progressDialog = new DialogBuildUtils(this,
				DialogStyle.ProgressDialog).setMessage("请稍后...").create();
		progressDialog.show();

		ZHttpGetRequest get = ZRequestCreator.creatorGet(this,
				BLConstant.httpPrefix + "pass/findCelebrationInfoByPage.htm");

		AppContext app = (AppContext) AppContext.getInstance();
		// Requests only the first page with 40 entries per page; later bookings are not fetched.
		get.setValue("countPerPages", "40");
		get.setValue("pageNumbers", "1");
		get.setValue("cellId", app.userHouse.cellId);
		get.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
		get.setValue("regUserId", app.user.regUserId);
		get.setSign("SIGN_KEY_PLACEHOLDER");
		get.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				// The progress dialog is dismissed first in both onSuccess and onFailure, so it
				// never stays open after the request ends.
				progressDialog.dismiss();
				OrderServiceMy orderServiceMy = ZDevBeanUtils
						.json2Bean(response, OrderServiceMy.class);

				// The results list is checked for null and for size greater than zero before the
				// adapter is built. An empty list shows the toast instead of an empty view.
				if ("0000".equals(orderServiceMy.header.state)) {
					if (orderServiceMy.data.resultsList != null
							&& orderServiceMy.data.resultsList.size() > 0) {
						OrderServiceMyAdapter adapter = new OrderServiceMyAdapter(
								OrderServiceMyActivity.this,
								orderServiceMy.data.resultsList);
						listView.setAdapter(adapter);
					} else {
						NewDataToast.makeText(OrderServiceMyActivity.this, "您当前没有预约信息").show();
					}

				} else {
					NewDataToast.makeText(OrderServiceMyActivity.this, "您当前没有预约信息").show();
				}

			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeText(OrderServiceMyActivity.this, "您当前没有预约信息").show();
			}
		});

	}

	@Override
	public void initViewListener() {

		// 头部返回按钮事件
		head_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderServiceMyActivity.this.finish();
			}

		});
	}

}
