/*
 * Paged listing response: a header, one Data page with string paging values, and ResultsList rows.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKHoust {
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
        public String businessId;
        public String typeName;
        public String starttime;
        public String title;
        public String phone;
        public String userName;
        /**
         * Price comes as three strings with no numeric type. Any arithmetic or number formatting
         * needs parsing outside this class.
         */
        public String price;
        public String priceUnit;
        public String priceUnitName;
        public String area;
        public String content;
        public String infoFromName;
        public String stateName;
        public String imgUrlFull;

    }




}
