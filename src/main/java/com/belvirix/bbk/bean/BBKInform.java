/*
 * Paged notice response: a header, one Data page with string paging values, and InfoResults rows.
 * Each row carries both ids and names for the user and the cell.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKInform {

    public BBKHeader header;

    public Data data;

    public class Data {
        public String totalPage;//总页数
        public String totalRecord;//总条数
        public String pageSize;
        public String curPageNO;

        public List<InfoResults> resultsList;
    }

    public class InfoResults {
        public String pushId;
        public String starttime;
        public String title;
        public String content;
        public String userName;
        public String cellName;
        public String phone;
        public String userId;
        public String cellId;

    }


}
