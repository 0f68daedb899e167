/*
 * Shows a grid of shops that belong to one shop type, chosen on the previous screen. The Intent's
 * classId and title extras drive the request filter and the header text. getData fetches one page
 * of shop records and parses the reply into shopInfo. It then either creates the grid adapter or
 * swaps the adapter's list. shopInfo is kept as a field because the item click listener reads the
 * tapped shop's id and name from the same list by position, then opens BoutiqueGoodsActivity1 with
 * isShop set.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.adapter.ShopGoodsGridAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.ShopInfo;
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
 * @ClassName: ClassGoodsActivity
 * @Description: 分类商品列表页
 * 
 */
public class ClassGoodsActivity extends ZDevActivity {
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.alliance_gridView)
	private GridView alliance_gridView;


	private Dialog progressDialog;
	private ShopGoodsGridAdapter adapter; 

	/**
	 * pageCount is sent as countPerPages and currentPage as pageNumbers; currentPage stays 1 here,
	 * so only the first 20 records are requested.
	 */
	private String pageCount = "20";
	private int currentPage = 1;

	/**
	 * Holds the last parsed reply; its resultsList is the list the adapter was last given, which
	 * the click handler relies on.
	 */
	private ShopInfo shopInfo;
	private String classId;


	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquegoods;
	}

	@Override
	public void initData() {
		AppContext appContext = (AppContext) AppContext.getInstance();
		// Registers this activity in the application's shared activities list.
		appContext.activities.add(this);
		// 获取使用上一个页面传过来的classId
		classId = getIntent().getExtras().getString("classId");
		// 获取使用上一个页面传过来的title
		String title=getIntent().getExtras().getString("title");


		head_title.setText(title);
		// 联网获取数据
		getData();
	}

	private void getData() {
		// A fresh dialog is built on every call and stored in the field that both callbacks
		// dismiss.
		progressDialog = new DialogBuildUtils(
				this,DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在加载").create();
		progressDialog.show();
		ZHttpGetRequest request = ZRequestCreator
				.creatorGet(this,
						BLConstant.httpPrefix + "shop/findShopInfoByPage.htm");
		request.setValue("pageNumbers", currentPage + "");
		request.setValue("stateId", 0 + "");
		request.setValue("classType", "0");
		request.setValue("shopTypeId", classId);
		request.setValue("countPerPages", pageCount);
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Dismissed before any parsing so the dialog closes on every success branch,
				// including a bad or empty reply.
				progressDialog.dismiss();
				if (ZDevStringUtils.isNoEmptyAndIsJson(result)) {			
					Log.i("TAG", result);
					shopInfo = ZDevBeanUtils.json2Bean(result,
							ShopInfo.class);
					if (shopInfo != null) {
						if ("0000".equals(shopInfo.header.state)) {

							// totalRecord is compared as text; "0" shows a toast and leaves the
							// grid as it was.
							if(shopInfo.data.totalRecord.equals("0")){
								NewDataToast.makeText(ClassGoodsActivity.this,"当前还没有记录").show();
							}else{
							// The first reply creates and attaches the adapter; later replies
							// replace its goodlist and notify, keeping the same adapter on the
							// grid.
							if (adapter == null) {
								adapter = new ShopGoodsGridAdapter(ClassGoodsActivity.this,shopInfo.data.resultsList);
								alliance_gridView.setAdapter(adapter);
							} else {
								adapter.goodlist = shopInfo.data.resultsList;
								adapter.notifyDataSetChanged();
							}
							}						
						} else {
							NewDataToast.makeText(
									ClassGoodsActivity.this,
									shopInfo.header.msg).show();
						}
					} else {
						NewDataToast.makeText(
								ClassGoodsActivity.this,"加载失败")
								.show();
					}
				} else {
					NewDataToast
					.makeText(ClassGoodsActivity.this,
							"加载失败").show();
				}

			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(ClassGoodsActivity.this, "加载失败").show();

			}
		});
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassGoodsActivity.this.finish();
			}
		});
		alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ClassGoodsActivity.this,
						BoutiqueGoodsActivity1.class);
				// position indexes shopInfo.data.resultsList, the same list the adapter shows, so
				// the shop id passed as classId matches the tapped cell.
				intent.putExtra("classId",
						shopInfo.data.resultsList.get(position).shopId);
				intent.putExtra("title",
						shopInfo.data.resultsList.get(position).shopName);
				intent.putExtra("isShop", true);
				startActivity(intent);
			}
		});
	}


}
