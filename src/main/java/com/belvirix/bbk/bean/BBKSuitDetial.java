/*
 * Single complaint order response: a header and one Data record. The record holds the order's
 * scalars, one SuitReply, and lists of RepairResult scores and ImgList images. Child rows repeat
 * suitWorkId, which links them to the order by value. Every field is a string, and no class here
 * is Serializable.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKSuitDetial {


    public BBKHeader header;
    public Data data;

    public class Data {
        public String suitWorkId;
        public String accessId;
        public String suitTypeId;
        public String suitTypeName;
        public String regUserId;
        public String regUserName;
        public String mobileNo;
        public String buildingName;
        public String numberId;
        public String numberName;
        public String cellName;
        public String suitStateId;
        public String suitStateName;
        public String starttime;
        public String starttimeStamp;
        public String suitContent;
        public String userRecontent;
        public SuitReply suitReply;

        /**
         * Named suitResult but typed with the RepairResult class declared below. That class
         * carries suitWorkId beside the dimension and score fields.
         */
        public List<RepairResult> suitResult;
        public List<ImgList> imgList;

    }

    public class ImgList {
        public String imgId;
        public String suitWorkId;
        public String imgUrl;
        public String imgUrlFull;
    }

    public class RepairResult {
        public String dimensionId;
        public String dimensionName;
        public String suitWorkId;
        public String score;
    }

    public class SuitReply {
        public String suitWorkId;
        public String replyContent;
        public String replyContent2;
        public String userId;
        public String userName;
        public String replyTimeStamp;
        public String replyTime;

    }
}
