/*
 * Groups the commodities of one shop within an order submission.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class OrderShopVO {
	public String shopId;
	public List<OrderCommodityVO> commodityList;
}
