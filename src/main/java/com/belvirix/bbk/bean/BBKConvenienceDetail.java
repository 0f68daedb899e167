/*
 * Paged shop list response: a header, one Data page with string paging values, and ResultsList
 * shop rows.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKConvenienceDetail {

    public BBKHeader header;

    public Data data;


    public class Data {
        public String totalPage;//总页数
        public String totalRecord;//总条数
        public String pageSize;
        public String curPageNO;

        public List<ResultsList> resultsList;


    }

    public class ResultsList {
        public String shopId;
        public String shopName;
        public String shopTypeId;
        public String shopTypeName;
        public String imgUrlFull;
        public String stateName;
        public String shopAddress;
        public String remark;
        public String phone;
        public String latitude;
        public String longitude;

        /**
         * The only numeric field in a shop row. Latitude and longitude stay strings, while
         * distance is a double that reads 0.0 when never set.
         */
        public double distance;


    }




}
