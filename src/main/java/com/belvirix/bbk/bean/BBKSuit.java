package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Paged complaint response: a header, one Data page with string paging values, and ResultsList
 * rows that each nest ImgList images. The wrapper also has its own single-row field beside data.
 */
public class BBKSuit {


    public BBKHeader header;
    /**
     * A single ResultsList held directly on the wrapper. It is separate from data.resultsList and
     * stays null unless something assigns it.
     */
    public ResultsList resultsList;

    public Data data;

    public class Data {
        public String totalPage;//总页数
        public String totalRecord;//总条数
        public String pageSize;
        public String curPageNO;
        public List<ResultsList> resultsList;

    }

    public class ResultsList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String suitWorkId;
        public String typeId;
        public String suitTypeName;
        public String regUserName;
        public String mobileNo;
        public String buildingName;
        public String cellName;
        public String numberName;
        public String suitStateId;
        public String suitStateName;
        public String stateSort;
        public String starttime;
        public String suitContent;
        public List<ImgList> imgList;

    }

    public class ImgList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String imgId;
        public String repairWorkId;
        public String imgUrl;
        public String imgUrlFull;

    }
}
