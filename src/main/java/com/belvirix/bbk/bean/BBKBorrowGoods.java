package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Paged list of goods that can be borrowed.
 */
public class BBKBorrowGoods {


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
     * Serializable on its own: static, so it holds no BBKBorrowGoods outer object, which is not
     * Serializable.
     */
    public static class ResultsList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String goodsId;
        public String goodsName;
        public String imgUrl;
        public String imgUrlFull;
        public String cellId;
        public String cellName;
        public String accessId;
        /**
         * Stored as int, so an absent count becomes 0.
         */
        public int goodsNum;
        public int borrowCount;

    }

}
