/*
 * Shows a grid of goods for one category, using the category id and title that the launching
 * Intent carries in its extras. A signed GET request asks for one page of up to 20 goods, and the
 * parsed reply either fills a new grid adapter or refreshes the existing one. The progress dialog
 * is shown before the request and dismissed in both the success and the failure callback. The
 * click handler reads the same boutiqueGoods field that the success callback writes, so a grid
 * position always maps to an item of the last list loaded.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.adapter.BoutiqueGoodsGridAdapter;
import com.belvirix.bbk.bean.BoutiqueGoods;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

public class BoutiqueGoodsActivity1 extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;
	private Dialog progressDialog;
	/**
	 * Sent as countPerPages, so one request returns at most this many goods.
	 */
	private String pageCount = "20";
	/**
	 * Sent as pageNumbers, so the request asks for page 1 unless this value changes.
	 */
	private int currentPage = 1;
	private BoutiqueGoodsGridAdapter adapter;
	/**
	 * Holds the last parsed reply; item clicks index into its resultsList, so it must describe the
	 * same list the adapter shows.
	 */
	private BoutiqueGoods boutiqueGoods;
	private String classId;

	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegoods;
	}

	@Override
	public void initData() {
		// 获取传过来的参数
		classId = this.getIntent().getExtras().getString("classId");
		String title = this.getIntent().getExtras().getString("title");
		head_title.setText(title);
		getData();
	}

	private void getData() {
		// 网络请求之前显示Dialog
		progressDialog = new DialogBuildUtils(BoutiqueGoodsActivity1.this,
				DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载")
				.create();
		progressDialog.show();
		// 创建Get请求
		ZHttpGetRequest get = ZRequestCreator
				.creatorGet(
						BoutiqueGoodsActivity1.this,
						BLConstant.httpPrefix + "commodity/findCommodityByPage.htm");
		// 设置请求参数和sign
		get.setValue("pageNumbers", currentPage + "");
		get.setValue("stateId", "0");
		get.setValue("shopId", classId);
		get.setValue("countPerPages", pageCount);
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setSign("YOUR_SIGN_KEY");
		// 开始请求
		get.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				// 判断请求到的是否是json格式的数据
				if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
					// 把json格式的字符串变成bean对象
					boutiqueGoods = ZDevBeanUtils.json2Bean(response,
							BoutiqueGoods.class);
					if (boutiqueGoods != null) {
						// A header state of "0000" is the only case that reads data; any other
						// state shows the server's header.msg instead.
						if ("0000".equals(boutiqueGoods.header.state)) {
							// With zero records only a toast appears and the grid is left as it
							// was, so any earlier list stays visible.
							if (boutiqueGoods.data.totalRecord == 0) {
								NewDataToast.makeText(
										BoutiqueGoodsActivity1.this, "当前还没有记录")
										.show();
							} else {
								// The first non-empty reply creates and attaches the adapter;
								// later replies swap goodlist and notify, keeping the same adapter
								// on the grid.
								if (adapter == null) {
									adapter = new BoutiqueGoodsGridAdapter(
											BoutiqueGoodsActivity1.this,
											boutiqueGoods.data.resultsList);
									alliance_gridView.setAdapter(adapter);
								} else {
									adapter.goodlist = boutiqueGoods.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// 显示服务器返回的错误信息
							NewDataToast.makeText(BoutiqueGoodsActivity1.this,
									boutiqueGoods.header.msg).show();
						}
					} else {
						// 数据解析失败
						NewDataToast.makeText(BoutiqueGoodsActivity1.this,
								"加载失败").show();
					}
				} else {
					// 返回的不是Json
					NewDataToast.makeText(BoutiqueGoodsActivity1.this, "加载失败")
							.show();
				}
			}

			@Override
			public void onFailure() {
				// On failure the dialog is still dismissed so it never stays on screen, and the
				// grid keeps its earlier content.
				progressDialog.dismiss();
				NewDataToast.makeErrorText(BoutiqueGoodsActivity1.this, "加载失败")
						.show();
			}
		});
	}

	@Override
	public void initViewListener() {
		// 返回
		head_return.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		alliance_gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(
								BoutiqueGoodsActivity1.this,
								BoutiqueGoodsDetailActivity.class);
						// The position indexes the same resultsList handed to the adapter, so
						// tapping position 3 opens the detail for the fourth item's commodityId.
						intent.putExtra("commodityId",
								boutiqueGoods.data.resultsList
										.get(position).commodityId);
						startActivity(intent);
					}
				});
	}
}
