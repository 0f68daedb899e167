/*
 * House member list response: a header plus a list of Data rows. Each row repeats the
 * BBKLoginUserHouse fields, with userStateId as a string, and adds regUserName, mobileNo and
 * unitName.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKMyHouseFamily {


    public BBKHeader header;

    public List<Data> data;

    public class Data {
        public String numberId;
        public String regUserId;
        public String buildingId;
        public String cellId;
        public String numberName;
        public String buildingName;
        public String cellName;
        public String phone;
        public String userTypeId;
        public String userTypeName;
        public String userStateId;
        public String userStateName;
        public String regUserName;
        public String mobileNo;
        public String unitName;
    }

}
