/*
 * Temporary pass response: a header, a Data holding only resultsList, and ResultsList pass rows.
 * Unlike the paged wrappers, Data has no paging fields.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKPass {
    public BBKHeader header;
    public Data data;

    public class Data {
        public List<ResultsList> resultsList;
    }

    public class ResultsList {
        public String buildingName;// 楼宇名称
        public String cellName;
        public String numberId;
        public String numberName;
        public String passId;
        public String passType;// 临时密码类型（1一次性，2-固定密码
        public String passMobile;// 手机号
        public String hours;// 密码有效时长(暂时只用到类型1)
        public String code;

        public String carLicense;// 车牌号
        /**
         * The validity bounds are strings, so comparing them as dates needs parsing outside this
         * class.
         */
        public String starttime;// 有效时间起
        public String endtime;// 有效时间止
        public String regUserId;
        public String regUserName;
        public String remark;// 访客事由
        public String accessId;


    }


}
