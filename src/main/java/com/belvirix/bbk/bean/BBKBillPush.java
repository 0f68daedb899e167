/*
 * Paged bill response: a header, then one Data page whose resultsList holds ResultsList rows.
 * Neither the wrapper nor its inner classes are Serializable.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKBillPush {

    public BBKHeader header;

    public Data data;

    public class Data {
        public String totalPage;//总页数
        public String totalRecord;//总条数
        public String pageSize;
        /**
         * All four paging values are strings, so any arithmetic on them needs parsing first.
         */
        public String curPageNO;

        public List<ResultsList> resultsList;

    }

    public class ResultsList {
        public String vbuildingname;
        public String unitname;
        public String vhnum;
        public String vcusname;
        public String srnrevmny;
        public String dbildate;
        public String dbildateStr;
        public String vbillno;
        public String vname;

    }

}
