/*
 * Paged order list made of a BBKHeader plus Data, whose resultsList holds one ResultsList per
 * order, each with its Commodity lines. Paging counts are ints and totalPrice is a String, while
 * Commodity.price is a double.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class OrderList {

	public BBKHeader header;

	public Data data;

	/**
	 * The inner classes are non-static, so constructing one in code needs an enclosing OrderList
	 * instance.
	 */
	public class Data {
		public int pageSize;
		public int curPageNO;
		public int totalPage;
		public int totalRecord;
		public List<ResultsList> resultsList;
	}

	public class ResultsList {
		public String accessId;
		public String orderId;
		public String regUserId;
		public String regUserName;
		public String starttime;
		public String starttimeStamp;
		public int stateId;
		public String stateName;
		public String shopId;
		public String shopName;
		public String totalPrice;
		public String payTimeStamp;
		public String sendTimeStamp;
		public int payType;
		public String payTypeName;
		public String receivingUserName;
		public String phone;
		public String receivingAddress;

		public List<Commodity> commodityList;
	}

	public class Commodity {
		public int num;
		public double price;
		public String commodityId;
		public String commodityName;
		public String orderId;
		public String imgUrlFull;
	}
}
