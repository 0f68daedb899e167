/*
 * Order submission payload: receiver name, phone and address, pay type and remark for one user,
 * plus one OrderShopVO per shop.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class OderSubmitVO {
	public String regUserId;
	public String receivingUserName;
	public String phone;
	public String receivingAddress;
	public int payType;
	public String remark;
	public List<OrderShopVO> shopList;
}
