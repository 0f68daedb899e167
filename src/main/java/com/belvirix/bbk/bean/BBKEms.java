/*
 * Paged parcel response: a header, one Data page, and ResultsList rows. Each row carries ids
 * beside display names for the company, user, building, number and cell.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKEms {


    public BBKHeader header;
    public Data data;

    public class Data {
        public String curPageNO;
        public String pageSize;
        public String totalPage;//总页数
        public String totalRecord;//总条数
        public List<ResultsList> resultsList;

    }

    public class ResultsList {
        public String expressId;
        public String expressOrder;
        public String expressCompanyId;
        public String expressCompanyName;
        public String userId;
        public String userName;
        public String buildingId;
        public String buildingName;
        public String numberId;
        public String numberName;
        public String cellId;
        public String cellName;
        public String mobileNo;

        /**
         * Both time fields are strings, and this class converts neither of them to a date or a
         * number.
         */
        public String starttime;
        public String starttimeStamp;

    }

}
