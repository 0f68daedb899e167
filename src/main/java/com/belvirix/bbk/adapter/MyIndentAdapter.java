/*
 * Lists the user's orders and handles two actions per order: paying and cancelling. getView binds
 * each order, rebuilds its product rows inside child_linear and wires the pay and cancel buttons.
 * Paying stores the row position in buyPosition and asks the server for payment parameters in
 * doCreateOrder. It then hands them to AlipayUtils.doPay along with mHandler, whose handleMessage
 * parses the result and marks the order paid. Cancelling posts the order id to the close endpoint.
 * Both paths change contentlist items in place and call notifyDataSetChanged to redraw.
 */
package com.belvirix.bbk.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.alipay.android.msp.Result;
import com.belvirix.bbk.net.service.BLConstant;
import com.belvirix.bbk.app.AppContext;
import com.belvirix.bbk.bean.BBKHeader;
import com.belvirix.bbk.bean.BBKOnlyHeader;
import com.belvirix.bbk.bean.OrderList;
import com.belvirix.longxing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.util.ResponseListener;
import com.lanrilor.net.util.ZHttpGetRequest;
import com.lanrilor.net.util.ZHttpPostRequest;
import com.lanrilor.net.util.ZRequestCreator;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevBeanUtils;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

public class MyIndentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Kept by reference from the caller; items are edited in place after pay or cancel succeeds.
	 */
	public List<OrderList.ResultsList> contentlist;
	public boolean onClinkisOK = false;
	public boolean isInfo = false;

	public MyIndentAdapter(Activity context,
			List<OrderList.ResultsList> contentlist) {
		this.context = context;
		this.contentlist = contentlist;
		this.inflater = LayoutInflater.from(context);
		// Payment progress dialog; the payment error paths and mHandler dismiss it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("提示:");
		progressDialog.setMessage("正在支付...");
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		return contentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return contentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myindent_item, null);
			viewHold = new ViewHold();
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}

		OrderList.ResultsList indent = (OrderList.ResultsList) getItem(position);

		// payType 为 2 时隐藏付款按钮
		if(indent.payType==2)
			viewHold.indent_buy.setVisibility(View.GONE);
		else
			viewHold.indent_buy.setVisibility(View.VISIBLE);
		
		// The position tag lets the pay listener find its order at click time, since the same
		// button can be rebound to another row.
		viewHold.indent_buy.setTag(position);
		viewHold.order_sn.setText("订单号:" + indent.orderId);
		viewHold.address.setText("联系人:" + indent.receivingUserName + "("
				+ indent.phone + ")");
		// 接收地址
		AppContext appContext = (AppContext) AppContext.getInstance();
		// The address comes from the logged-in user's house in the application singleton, not from
		// the order, so every row shows the same address.
		viewHold.status.setText(""+appContext.userHouse.cellName+appContext.userHouse.buildingName+appContext.userHouse.numberName);
		viewHold.order_status.setText(indent.stateName + "\n"+indent.payTypeName);
		viewHold.shopName.setText(indent.shopName);
		viewHold.countprice.setText("合计:￥" + indent.totalPrice);
		// The cancel handler reads the order from this tag, so it acts on whichever order the view
		// shows when clicked.
		viewHold.indent_zt.setTag(indent);

		// 代付款可以支付
		if (indent.stateId == 0) {
			// For state 0 the pay button's visibility follows the payType check above. Any other
			// state hides both buttons.
			viewHold.indent_buy.setText("付款");
			viewHold.indent_zt.setText("交易取消");
			viewHold.indent_zt.setVisibility(View.VISIBLE);
		} else {
			viewHold.indent_buy.setVisibility(View.GONE);
			viewHold.indent_zt.setVisibility(View.GONE);
		}

		// 循环商品列表
		if (indent.commodityList != null && indent.commodityList.size() > 0) {
			// Clearing first stops a recycled row from piling up product rows from earlier orders.
			viewHold.child_linear.removeAllViews();
			for (int i = 0; i < indent.commodityList.size(); i++) {
				// One child row is inflated per product on every bind, with no recycling of these
				// rows.
				View child_lin = inflater.inflate(R.layout.myindent_item_child, null);
				ImageView img = (ImageView)child_lin.findViewById(R.id.img);
				TextView name = (TextView)child_lin.findViewById(R.id.name);
				TextView money = (TextView)child_lin.findViewById(R.id.money);
				TextView count = (TextView)child_lin.findViewById(R.id.count);
				
				OrderList.Commodity commodity = indent.commodityList.get(i);
				if(!ZDevStringUtils.isEmpty(commodity.imgUrlFull)){
					ZImgLoaders.with(context).prepare()
					.placeHoldImg(R.drawable.loadingpic)
					.errorLoadImg(R.drawable.loadingpicz)
					.load(commodity.imgUrlFull).into(img).start();
					
				}
				
				name.setText(commodity.commodityName);
				money.setText("￥"+commodity.price);
				count.setText(commodity.num+"件");
				viewHold.child_linear.addView(child_lin);
			}
		}
		
		
		viewHold.indent_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Kept in a field so mHandler can update the same order when the asynchronous
				// payment result arrives.
				buyPosition = (Integer) v.getTag();
				doCreateOrder(contentlist.get(buyPosition).orderId);
			}
		});
		viewHold.indent_zt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final OrderList.ResultsList indent = (OrderList.ResultsList)v.getTag();
				// This local dialog shadows the payment dialog field and covers only the close
				// request.
				final Dialog progressDialog = new DialogBuildUtils(
						context, DialogBuildUtils.DialogStyle.ProgressDialog)
						.setMessage("请稍后...").create();
				progressDialog.show();
				ZHttpPostRequest post = ZRequestCreator
						.creatorPost(context,
								BLConstant.httpPrefix + "order/updateOrderClose.htm");
				post.setPostValue("accessId", "YOUR_ACCESS_ID");
				post.setPostValue("orderId", indent.orderId);
				// The request is signed after its values are set and before doRequest sends it.
				post.setSign("YOUR_SIGN_KEY");
				post.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String result) {
						progressDialog.dismiss();
						BBKOnlyHeader data = ZDevBeanUtils.json2Bean(result,
								BBKOnlyHeader.class);
						// A header state of "0000" counts as success. A null bean falls back to
						// the fixed failure message.
						if (data != null && "0000".equals(data.header.state)) {
							NewDataToast.makeText(context, "已取消").show();
							
							// The order moves to state 4, so the redraw hides its pay and cancel
							// buttons, because only state 0 shows them.
							indent.stateId = 4;
							indent.stateName = "交易关闭";
							notifyDataSetChanged();

						} else {
							NewDataToast.makeText(context, data != null ? data.header.msg : "操作失败")
									.show();
						}
					}
					
					@Override
					public void onFailure() {
						progressDialog.dismiss();
						NewDataToast.makeErrorText(context, "操作失败").show();
					}
				});
			}
		});
		return convertView;
	}

	
	
	// ViewHolder
	private final class ViewHold {
		@BindID(id = R.id.order_sn)
		TextView order_sn;// 订单号
		@BindID(id = R.id.address)
		TextView address;// 收货人
		@BindID(id = R.id.status)
		TextView status;// 收货地址
		@BindID(id = R.id.order_status)
		TextView order_status;// 订单状态
		@BindID(id = R.id.shopName)
		TextView shopName;// 商铺信息
		@BindID(id = R.id.countprice)
		TextView countprice;// 总价
		@BindID(id = R.id.indent_buy)
		TextView indent_buy;// 付款
		@BindID(id = R.id.indent_zt)
		TextView indent_zt;// 终止
		@BindID(id = R.id.child_linear)
		LinearLayout child_linear;//childview
	}
	
	/** 支付 start **/
	private int buyPosition;
	private ProgressDialog progressDialog = null;
	
    /**
     * Gets the payment result string in msg.obj from AlipayUtils.doPay. The no-argument Handler is
     * bound to the looper of the thread that builds the adapter, so handleMessage runs there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	progressDialog.dismiss();
            Result result = new Result((String) msg.obj);
            result.parseResult();
            // When the signature check fails, only a failure toast is shown and the order's state
            // is left unchanged.
            if (!result.isSignOk) {
                // 签名校验失败
            	NewDataToast.makeText(context, "支付失败").show();
            } else {
                if ("9000".equals(result.resultStatus)) {// 检验支付成功
                    // 支付成功
                	
                	OrderList.ResultsList currentIndent = contentlist.get(buyPosition);
                	// The order moves to state 1, so the redraw hides its pay and cancel buttons.
                	currentIndent.stateId = 1;
                	currentIndent.stateName = "已付款";
                	NewDataToast.makeText(context, "支付成功").show();
                	notifyDataSetChanged();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    if ("6002".equals(result.resultStatus)) {
                    	NewDataToast.makeText(context, "网络连接出错,请重试.").show();
                    } else {
                    	NewDataToast.makeText(context, "支付出错,请重试.").show();
                    }
                }
            }
           
        };
    };
	/**
	 * Fetches payment parameters for one order by GET. On a "0000" state, the string in data.msg
	 * is passed to AlipayUtils.doPay, which reports back through mHandler. A thrown exception or a
	 * non-success response dismisses the progress dialog and shows an error toast. The server
	 * message is used when the response parsed, and a fixed text otherwise.
	 */
	private void doCreateOrder(String orderid) {
		ZHttpGetRequest get = ZRequestCreator.creatorGet(context,
				BLConstant.httpPrefix + "payment/createAlipayParams.htm");
		get.setValue("orderId", orderid);
		get.doRequest(new ResponseListener() {
			
			@Override
			public void onSuccess(String result) {
				BBKHeader data = ZDevBeanUtils.json2Bean(result,
						BBKHeader.class);
				if (data != null && "0000".equals(data.state)) {
					
					try {
						AlipayUtils.doPay(data.msg,context,mHandler);
					} catch (Exception e) {
						e.printStackTrace();
						progressDialog.dismiss();
						NewDataToast.makeText(context, "支付出错,请重试...").show();
					}
					
				} else {
					progressDialog.dismiss();
					NewDataToast.makeText(context, data != null ? data.msg : "支付出错,请重试...").show();
				}
			}
			
			@Override
			public void onFailure() {
				// A network failure only shows a toast.
				NewDataToast.makeText(context, "支付出错,请重试...").show();
			}
		});
	}

	
	/** 支付 end **/
	
	
}
