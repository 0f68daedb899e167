/*
 * Paged response of a BBKHeader and Data, whose resultsList holds Result entries with user, cell,
 * building, unit and content fields, time strings and an int stateId.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class OrderServiceMy {

    public BBKHeader header;

    public Data data;

    /**
     * Non-static like Result, so creating one in code needs an enclosing OrderServiceMy.
     */
    public class Data {
        public int pageSize;
        public int curPageNO;
        public int totalPage;
        public int totalRecord;
        public List<Result> resultsList;
    }

    public class Result {
        public String celebrationId;
        public String regUserId;
        public String regUserName;
        public String userId;
        public String userName;
        public String starttime;
        public String starttimeStamp;
        public int stateId;
        public String cellId;
        public String cellName;
        public String buildingName;
        public String unitName;
        public String mobileNo;
        public String content;
        public String numberName;
        public String operateTime;
    }
}
