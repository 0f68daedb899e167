/*
 * Single repair order response: a header and one Data record. The record holds the order's scalars
 * plus three nested lists: RepairResult scores, RepairRunList progress steps and ImgList images.
 * ImgList and RepairRunList rows repeat repairWorkId, which ties them to the order by value. Every
 * field is a string, and no class here is Serializable.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKRepairDetial {


    public BBKHeader header;
    public Data data;

    public class Data {
        public String repairWorkId;
        public String typeId;
        public String typeName;
        public String regUserId;
        public String regUserName;
        public String mobileNo;
        public String buildingName;
        public String numberId;
        public String numberName;
        public String cellId;
        public String cellName;
        public String stateId;
        public String stateName;
        /**
         * stateSort appears both on the order and on each run step. Because it is a string, a text
         * sort puts "10" before "9".
         */
        public String stateSort;
        public String starttime;
        public String starttimeStamp;
        public String repairContent;
        public String userRecontent;
        public String repairmanId;
        public String repairmanName;
        public String imgUrlAfterRepair;
        public String cost;//维修花费

        public List<RepairResult> repairResult;
        public List<RepairRunList> repairRunList;
        public List<ImgList> imgList;

    }

    public class ImgList {
        public String imgId;
        public String repairWorkId;
        public String imgUrl;
        public String imgUrlFull;
    }

    public class RepairResult {
        public String dimensionId;
        public String dimensionName;
        public String score;
    }

    public class RepairRunList {
        public String workRunId;
        public String repairWorkId;
        public String userId;
        public String userName;
        public String stateId;
        public String stateName;
        public String stateSort;
        public String starttime;
        public String starttimeStamp;
        public String runContent;

    }

}
