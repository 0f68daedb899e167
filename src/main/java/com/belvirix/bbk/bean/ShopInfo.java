/*
 * Paged shop list of a BBKHeader and Data with one ResultsList entry per shop. Unlike the order
 * lists, every paging field and stateId here is a String, so they must be parsed before any
 * arithmetic.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class ShopInfo {
	public BBKHeader header;

	public Data data;

	public class Data {
		public String pageSize;
		public String curPageNO;
		public String totalPage;
		public String totalRecord;
		public List<ResultsList> resultsList;
	}

	public class ResultsList {
		public String accessId;
		public String shopId;
		public String shopName;
		public String shopTypeId;
		public String shopTypeName;
		public String imgUrl;
		public String imgUrlFull;
		public String stateId;
		public String stateName;
		public String phone;
		public String shopAddress;
		public String heartCount;
	}
}
