/*
 * Holds the server base address, endpoint URLs and access credentials that the client builds its
 * requests from. Every URL here is derived from httpPrefix, which joins the host with a fixed
 * application path, so changing the host moves all endpoints together.
 */
package com.belvirix.bbk.net.service;

/**
 * BLConstant
 * 
 * @describe 常量
 */
public class BLConstant {
	// 服务器地址: Java 系统属性 bbk.server, 缺省为原地址
	public final static String host = System.getProperty("bbk.server", "http://203.0.113.10:80");
	/**
	 * host is read from the bbk.server system property when this class is initialised, so the
	 * property must be set before any constant here is first used; later changes to it do not
	 * alter these strings.
	 */
	public final static String httpPrefix = host + "/longxing_api/";

	public final static String order_notifyurl = httpPrefix+"order_notifyurl";
	public final static String order_returnurl = httpPrefix+"order_returnurl";
	public final static String property_notifyurl = httpPrefix+"property_notifyurl";
	public final static String property_returnurl = httpPrefix+"property_returnurl";
	public final static String park_notifyurl = httpPrefix+"park_notifyurl";
	public final static String park_returnurl = httpPrefix+"park_returnurl";

	// 商品分类
	public final static String boutiqueurl = httpPrefix
			+ "commodity/findCommodityClassByPage.htm";
	public final static String boutique_goods_url = httpPrefix
			+ "commodity/findSaleCommodityByPage.htm";

	public final static String boutique_goods_detail_url = httpPrefix
			+ "commodity/findCommodityInfoById.htm";

	// 版本更新地址
	public final static String updatePath = httpPrefix
			+ "sysUpdate/findSysUpdate.htm?accessId=YOUR_ACCESS_ID&sysType=1&sign=YOUR_SIGN";

	/**
	 * The only field here that is not final, so other code can change the page size at run time.
	 */
	public static int countPerPages = 20;

	/**
	 * APP接口通讯口令
	 */
	public final static String accessId = "YOUR_ACCESS_ID";
	/**
	 * APP接口数字签名口令秘钥
	 */
	public final static String accessKey = "YOUR_ACCESS_KEY";

	public final static String findCelebrationInfoByPage = httpPrefix
			+ "pass/findCelebrationInfoByPage.htm";
	// 支付宝支付生成的参数
	public final static String createAlipayParams = httpPrefix
			+ "payment/createAlipayParams.htm";

	// 生成订单
	public final static String orderSubmit = httpPrefix
			+ "order/orderSubmit.htm";

	// 支付宝放回支付状态
	public final static String alipayWirelessNotifyByBill = httpPrefix
			+ "payment/alipayWirelessNotifyByBill.htm";
	
	public final static String findOrderByPage = httpPrefix
			+ "order/findOrderByPage.htm";

	public final static String updateOrderClose = httpPrefix
			+ "order/updateOrderClose.htm";
}
