/*
 * Paged commodity response that is Serializable at every level. Each inner level is non-static, so
 * serializing a row also writes its enclosing objects up to BoutiqueGoods. The paging fields are
 * ints.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.List;

public class BoutiqueGoods implements Serializable {
    private static final long serialVersionUID = 1L;
    public BBKHeader header;
    public Data data;

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public int totalPage;//总页数
        public int totalRecord;//总条数
        public int pageSize;
        public int curPageNO;

        public List<Result> resultsList;
    }

    public class Result implements Serializable {
        private static final long serialVersionUID = 1L;
        public String commodityId;
        public String commodityName;
        public String stateId;
        public String stateName;
        /**
         * Kept as a string, like price and marketPrice; this class performs no numeric conversion.
         */
        public String sorce;
        public String commentCount;
        public String classId;
        public String details;
        public String className;
        public String price;
        public String marketPrice;
        public String shopName;
        public String shopId;
        public String isCollection;

        public List<ImgL> imgList;


        /**
         * Declared inside Result, so it is referred to as Result.ImgL, and each instance is bound
         * to an enclosing Result.
         */
        public class ImgL implements Serializable {
            private static final long serialVersionUID = 1L;
            public String imgId;
            public String commodityId;
            public String imgUrl;
            public String imgUrlFull;

        }

    }
}
