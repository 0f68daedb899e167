/*
 * Unpaged bill response: a header and one Data holding ResultsList bill rows plus a TotalMap
 * summary. Every amount is a string.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BillList {


    public BBKHeader header;
    public Data data;

    public class Data {
        public List<ResultsList> resultsList;
        /**
         * One summary object beside the list, not one per row.
         */
        public TotalMap totalMap;

    }

    public class TotalMap {
        public String totalnopay;
        public String nopaycount;
    }

    /**
     * Non-static inner class of BillList, so constructing one with new needs an outer BillList
     * instance.
     */
    public class ResultsList {
        public String detailsId;
        public String regUserName;
        public String mobileNo;
        public String buildingId;
        public String stateId;
        public String stateName;
        public String starttimeStamp;
        public String regionId;
        public String regionName;
        public String totalMoney;// 合计
        public String numberId;
        public String unitId;
        public String unitName;
        public String billId;
        public String buildingName;
        public String numberName;
        public String billName;
        public String price;// 单价
        public String num;// 月份数
        public String remark;

    }


}
