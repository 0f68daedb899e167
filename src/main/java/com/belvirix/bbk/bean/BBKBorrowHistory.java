/*
 * Borrow history response: a BBKHeader and a list of Data records with string fields only. This
 * includes borrowNum, which needs parsing before any numeric use.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKBorrowHistory {

    public BBKHeader header;

    public List<Data> data;

    public class Data {
        public String borrowId;
        public String goodsId;
        public String goodsName;
        public String userId;
        public String regUserId;
        public String mobileNo;
        public String regUserName;
        public String endtime;
        public String starttime;
        public String borrowType;
        public String borrowNum;
    }

}
