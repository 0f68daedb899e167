/*
 * Paged repair order response: a header, one Data page with string paging values, and ResultsList
 * rows that each nest ImgList images.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.List;

public class BBKRepairList {

    public BBKHeader header;
    public Data data;

    public class Data {
        public String totalPage;//总页数
        public String totalRecord;//总条数
        public String pageSize;
        public String curPageNO;
        public List<ResultsList> resultsList;
    }

    /**
     * Non-static inner class: each instance holds a hidden reference to its enclosing
     * BBKRepairList, so creating one with new needs an outer instance.
     */
    public class ImgList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String imgId;
        public String repairWorkId;
        public String imgUrl;
        public String imgUrlFull;

    }


    /**
     * Summary row for one order. Apart from repairWorkId and typeId, it holds names and text
     * rather than ids, plus its image list.
     */
    public class ResultsList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String repairWorkId;
        public String typeId;
        public String typeName;
        public String cellName;
        public String numberName;
        public String mobileNo;
        public String buildingName;
        public String regUserName;
        public String stateName;
        public String stateSort;
        public String repairContent;
        public String starttime;
        public List<ImgList> imgList;

    }

}
