/*
 * Lists the commodities of one class, chosen by the classId and title extras the launching
 * activity passes in, and opens BoutiqueGoodsDetailActivity with the commodityId of a tapped item.
 * initData must read classId before getData runs, because the request sends it. The parsed reply
 * is kept in boutiqueGoods and also backs the grid adapter, so grid positions match list indexes
 * for the click handler.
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

/**
 * 分类下的商品列表
 *
 */
public class BoutiqueGoodsActivity extends ZDevActivity{

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	/**
	 * 商品列表的数据结构
	 */
	private BoutiqueGoods boutiqueGoods;
	@BindID(id=R.id.alliance_gridView)
	private GridView alliance_gridView;
	private BoutiqueGoodsGridAdapter adapter;
	private Dialog progressDialog;
	/**
	 * Sent as countPerPages, so one request returns at most 20 commodities.
	 */
	private String pageCount = "20";
	/**
	 * Sent as pageNumbers and never changed here, so only the first page loads.
	 */
	private int currentPage = 1;
	private String classId;
	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegoods;
	}

	@Override
	public void initData() {
		// Both extras are read from the launching Intent; without extras getExtras returns null
		// and this call throws.
		classId = getIntent().getExtras().getString("classId");
		String title = getIntent().getExtras().getString("title");
		head_title.setText(title);
		getData();

	}
	private void getData() {
		progressDialog = new DialogBuildUtils(BoutiqueGoodsActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		progressDialog.show();
		ZHttpGetRequest get = ZRequestCreator
				.creatorGet(BoutiqueGoodsActivity.this,
						BLConstant.host + "/app_api/commodity/findSaleCommodityByPage.htm");
		get.setValue("pageNumbers", currentPage+"");
		// 状态码 0-全部；1-上架；2-下架
		get.setValue("stateId", "0");
		get.setValue("classId", classId);
		get.setValue("countPerPages", pageCount);
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// The dialog is dismissed on every reply, before parsing, and on a failure.
				progressDialog.dismiss();
				if (ZDevStringUtils.isNoEmptyAndIsJson(response)) {
					boutiqueGoods = ZDevBeanUtils.json2Bean(response,BoutiqueGoods.class);
					if (boutiqueGoods != null) {
						if ("0000".equals(boutiqueGoods.header.state)) {
							// Zero records only shows a toast, leaving any earlier grid contents
							// in place.
							if(boutiqueGoods.data.totalRecord==0){
								NewDataToast.makeText(BoutiqueGoodsActivity.this, "当前还没有记录").show();
							}else{
								// The first non-empty reply attaches a new adapter; later ones
								// replace its goodlist and notify it.
								if (adapter == null) {
									adapter = new BoutiqueGoodsGridAdapter(
											BoutiqueGoodsActivity.this, boutiqueGoods.data.resultsList);
									alliance_gridView.setAdapter(adapter);
								}else {
									adapter.goodlist= boutiqueGoods.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							NewDataToast.makeText(BoutiqueGoodsActivity.this,boutiqueGoods.header.msg).show();
						}
					} else {
						// A null parse or a non-JSON body shows the plain toast here, while a
						// network failure uses the error toast.
						NewDataToast.makeText(BoutiqueGoodsActivity.this,"加载失败").show();
					}
				} else {
					NewDataToast.makeText(BoutiqueGoodsActivity.this,"加载失败").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(BoutiqueGoodsActivity.this,"加载失败").show();
			}
		});
	}
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BoutiqueGoodsActivity.this,BoutiqueGoodsDetailActivity.class);
				// boutiqueGoods is only set by a parsed reply, so a tap reads the same list the
				// grid shows.
				intent.putExtra("commodityId", boutiqueGoods.data.resultsList.get(position).commodityId);
				startActivity(intent);
			}
			
		});
	}
}
