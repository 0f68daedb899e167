/*
 * Unpaged counterpart of BBKBillPush: a header plus a plain list of Data rows with the same nine
 * string fields as BBKBillPush.ResultsList.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKBillPushDetail {

    public BBKHeader header;

    public List<Data> data;


    public class Data {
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
