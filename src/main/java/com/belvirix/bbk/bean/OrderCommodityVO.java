/*
 * One commodity in a submitted order: its id, quantity and skuName.
 */
package com.belvirix.bbk.bean;

public class OrderCommodityVO {
	public String commodityId;
	public int num;
	public String skuName;
}
