/*
 * Shows the property-fee bills of the user's current house and lets the user pay one through
 * Alipay. initData builds a header with the unpaid count, the unpaid total, the house name and the
 * avatar, adds it above the list, and calls getData. billonClick switches between all bills and
 * unpaid ones, and a pull on pullRefreshView repeats the same request. Tapping a bill asks for
 * confirmation, stores it in payResult and calls doCreateOrder, which gets payment parameters from
 * the server and starts Alipay. The result comes back as a message to mHandler, which marks the
 * bill paid on success.
 */
package com.belvirix.bbk.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.adapter.BillListViewAdapter;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKHeader;
import com.belvirix.bbk.bean.BillList;
import com.belvirix.longxing.R;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * @Description: 物业费账单
 */
public class BillActivity extends ZDevActivity {
    private BillList billList;
    private BillListViewAdapter adapter;
    private int countPerPages = 20;
    private int pageNumbers = 1;
    private String typeId = "0";
    /**
     * Bill filter set by billonClick: null asks for every bill and "0" for unpaid ones; it is sent
     * only when non-null.
     */
    private String stateId = null;

    @BindID(id = R.id.head_return)
    private Button head_return;
    @BindID(id = R.id.head_title)
    private TextView head_title;
    @BindID(id = R.id.pullRefreshView)
    private PullRefreshView pullRefreshView; // 下拉刷新控件
    @BindID(id = R.id.bill_list)
    private ZDevListView bill_lisView;
    private Dialog progressDialog;
    /**
     * The bill being paid; set just before doCreateOrder and updated by mHandler when payment
     * succeeds.
     */
    private BillList.ResultsList payResult;
    /**
     * Header views for the unpaid count and the unpaid total, refreshed on each successful load.
     */
    private TextView cunt;
    private TextView price;


    /**
     * Loading dialog for list requests; progressDialog is separate and used only during payment.
     */
    private Dialog dialog;
    private LinearLayout contentView;

    @Override
    public int initLayoutView() {
        return R.layout.activity_bill;
    }

    @Override
    public void initData() {
        //提示框
        dialog = new DialogBuildUtils(this,
                DialogBuildUtils.DialogStyle.ProgressDialog)
                .setMessage("正在加载...").create();
        //获取typeId
        typeId = getIntent().getStringExtra("typeId");
        head_title.setText("物业费账单");

        //头部View及数据
        contentView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bill_list_head, null);
        cunt = (TextView) contentView.findViewById(R.id.cunt);
        price = (TextView) contentView.findViewById(R.id.price);
        TextView house_tv = (TextView) contentView.findViewById(R.id.house_tv);

        RoundImageView avatar = (RoundImageView) contentView.findViewById(R.id.avatar);
        AppContext appContext = (AppContext) AppContext.getInstance();
        // Needs appContext.userHouse to be set; the label joins the cell, building and number
        // names with no separators.
        house_tv.setText(appContext.userHouse.cellName + appContext.userHouse.buildingName + appContext.userHouse.numberName);
        // The avatar is loaded only when a photo URL exists; otherwise the layout's default image
        // stays.
        if (!ZDevStringUtils.isEmpty(appContext.user.photoFull)) {
            ZImgLoaders.with(this)
                    .prepare()
                    .placeHoldImg(R.drawable.avatar_demo)
                    .load(appContext.user.photoFull)
                    .into(avatar)
                    .start();
        }
        // With the header added, list position 0 is the header, so item clicks subtract one to
        // reach the bill.
        bill_lisView.addHeaderView(contentView);

        //取数据
        getData();
    }

    /**
     * Shows the loading dialog and sends a signed GET for one page of bills for the user's house,
     * filtered by stateId when it is set. A "0000" response fills the header totals and either
     * creates the adapter or swaps its list; any other response only closes the dialog.
     */
    private void getData() {

        dialog.show();
        AppContext appContext = (AppContext) AppContext.getInstance();
        ZHttpGetRequest request = ZRequestCreator.creatorGet(this, BLConstant.httpPrefix + "bill/findBillDetailsByPage.htm");

        request.setValue("accessId", "YOUR_ACCESS_ID");
        request.setValue("countPerPages", countPerPages + "");
        request.setValue("pageNumbers", pageNumbers + "");
        if (stateId != null)
            request.setValue("stateId", stateId);
        request.setValue("typeId", "0");
        request.setValue("numberId", appContext.userHouse.numberId);
        request.setSign("YOUR_SIGN_KEY");
        request.doRequest(new ResponseListener() {

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                billList = ZDevBeanUtils.json2Bean(response,
                        BillList.class);
                if (billList != null && billList.header.state.equals("0000")) {
                    cunt.setText(billList.data.totalMap.nopaycount);
                    price.setText(billList.data.totalMap.totalnopay);
                    if (null == adapter) {
                        adapter = new BillListViewAdapter(BillActivity.this, billList.data.resultsList);
                        bill_lisView.setAdapter(adapter);
                    } else {
                        adapter.resultsList = billList.data.resultsList;
                        adapter.notifyDataSetChanged();
                    }
                    // Fewer than 20 bills means this is the whole list: 0 bills shows the
                    // no-records text, 5 bills shows that all are displayed, and exactly 20 leaves
                    // loading open.
                    if (billList.data.resultsList.size() < 20) {
                        if (billList.data.resultsList.size() == 0) {
                            bill_lisView.finishedLoad("暂无账单记录");
                        } else {
                            bill_lisView.finishedLoad("已显示全部");
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                NewDataToast.makeText(BillActivity.this, "加载失败，请重试...").show();
            }
        });
    }


    /**
     * Click handler for the two filter buttons; each sets stateId and reloads the first page, and
     * other view ids do nothing.
     */
    public void billonClick(View v) {
        switch (v.getId()) {
            case R.id.all_bill://全部账单
                stateId = null;
                getData();
                break;
            case R.id.unpaid_bill://未交账单
                stateId = "0";
                getData();
                break;

        }
    }

    @Override
    public void initViewListener() {
        head_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Pull-to-refresh sends the same request as getData but without the loading dialog. It
        // shows a toast only on a "0000" success, and calls finishRefresh on every outcome so the
        // pull indicator always resets.
        pullRefreshView
                .setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {

                    @Override
                    public void onRefresh() {
                        AppContext appContext = (AppContext) AppContext.getInstance();
                        ZHttpGetRequest request = ZRequestCreator.creatorGet(BillActivity.this, BLConstant.httpPrefix + "bill/findBillDetailsByPage.htm");

                        request.setValue("accessId", "YOUR_ACCESS_ID");
                        request.setValue("countPerPages", countPerPages + "");
                        request.setValue("pageNumbers", pageNumbers + "");
                        if (stateId != null)
                            request.setValue("stateId", stateId);
                        request.setValue("typeId", "0");
                        request.setValue("numberId", appContext.userHouse.numberId);
                        request.setSign("YOUR_SIGN_KEY");
                        request.doRequest(new ResponseListener() {

                            @Override
                            public void onSuccess(String response) {
                                dialog.dismiss();
                                billList = ZDevBeanUtils.json2Bean(response,
                                        BillList.class);
                                if (billList != null && billList.header.state.equals("0000")) {
                                    cunt.setText(billList.data.totalMap.nopaycount);
                                    price.setText(billList.data.totalMap.totalnopay);
                                    if (null == adapter) {
                                        adapter = new BillListViewAdapter(BillActivity.this, billList.data.resultsList);
                                        bill_lisView.setAdapter(adapter);
                                    } else {
                                        adapter.resultsList = billList.data.resultsList;
                                        adapter.notifyDataSetChanged();
                                    }
                                    NewDataToast.makeText(BillActivity.this, "刷新成功").show();
                                }
                                pullRefreshView.finishRefresh();
                            }

                            @Override
                            public void onFailure() {
                                pullRefreshView.finishRefresh();
                                NewDataToast.makeText(BillActivity.this, "加载失败，请重试...").show();
                            }
                        });
                    }
                });
        bill_lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The footer row is ignored, and a pos below 0 is the header row, so only bill
                // rows reach the payment prompt.
                if (view != bill_lisView.footerView) {
                    // 列表首项为头部View
                    final int pos = position - 1;
                    if(pos>=0) {
                        new DialogBuildUtils(BillActivity.this, DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("提示:").setMessage("去缴费?")
                                .setLeftButton("取消", null)
                                .setRigthButton("缴费", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The bill is read when the user confirms, from whichever
                                        // billList is loaded at that moment.
                                        payResult = billList.data.resultsList.get(pos);
                                        doCreateOrder();
                                    }
                                }).create().show();
                    }
                }
            }
        });
    }

    /**
     * Receives the Alipay result string in msg.obj and closes the payment dialog created by
     * doCreateOrder, so it must only be reached after doCreateOrder. A bad signature counts as
     * failure; status "9000" is treated as success, "6002" as a network error, and anything else
     * as a payment error.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            progressDialog.dismiss();
            Result result = new Result((String) msg.obj);
            result.parseResult();
            if (!result.isSignOk) {
                NewDataToast.makeText(BillActivity.this, "支付失败").show();
                return;
            }
            if ("9000".equals(result.resultStatus)) {
                NewDataToast.makeText(BillActivity.this, "支付成功").show();
                // Marks the paid entry with stateId "1" in place and redraws the list, without
                // reloading from the server.
                payResult.stateId = "1";
                adapter.notifyDataSetChanged();
            } else if ("6002".equals(result.resultStatus)) {
                NewDataToast.makeText(BillActivity.this, "网络连接出错,请重试.").show();

            } else {
                NewDataToast.makeText(BillActivity.this, "支付出错,请重试.").show();
            }
        };
    };


    /**
     *服务端生成支付订单
     */
    private void doCreateOrder() {
        // Asks the server to build Alipay parameters for payResult's detailsId. The dialog stays
        // open until mHandler reports the payment result or an error branch below closes it.
        progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("请稍后").create();
        progressDialog.show();
        ZHttpGetRequest get = ZRequestCreator.creatorGet(this, BLConstant.httpPrefix + "payment/createAlipayParams.htm");
        get.setValue("billDetailsId", payResult.detailsId);
        get.doRequest(new ResponseListener() {

            @Override
            public void onSuccess(String response) {
                BBKHeader header = ZDevBeanUtils.json2Bean(response, BBKHeader.class);
                // On a "0000" header, msg carries the parameter string passed to
                // AlipayUtils.doPay, together with mHandler, which receives the result.
                if (header != null && "0000".equals(header.state)) {
                    try {
                        AlipayUtils.doPay(header.msg, BillActivity.this, mHandler);
                    } catch (Exception e) {
                        e.printStackTrace();

                        progressDialog.dismiss();
                        NewDataToast.makeText(BillActivity.this, "支付出错,请重试...").show();
                    }
                } else {
                    progressDialog.dismiss();
                    NewDataToast.makeText(BillActivity.this, "获取订单失败,请重试...").show();
                }


            }

            @Override
            public void onFailure() {
                // A network failure only closes the dialog and shows no message.
                progressDialog.dismiss();
            }
        });
    }
}
