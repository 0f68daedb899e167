/*
 * Single commodity response that is Serializable at every level. Data holds scalar strings plus an
 * ImgList list and a ProperyList list whose entries nest ValueList values. All inner classes are
 * non-static, so serializing one also writes its GoodsDetail.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public BBKHeader header;
    public Data data;

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public String commodityId;
        public String commodityName;
        public String classId;
        public String className;
        public String price;
        public String marketPrice;
        public String sorce;
        public String commentCount;
        public String details;
        public String stateId;
        public String stateName;
        public String shopId;
        public String shopName;
        public String isCollection;
        /**
         * A single string held beside the structured properyList; this class does not keep the two
         * in step.
         */
        public String propertys;

        public List<ImgList> imgList;
        public List<ProperyList> properyList;

    }

    public class ImgList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String imgUrlFull;
        public String commodityId;

    }

    public class ProperyList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String properyId;
        public String properyName;
        public String commodityId;
        public List<ValueList> valueList;

    }

    /**
     * Holds only a value name. The property it belongs to is known only through the enclosing
     * ProperyList.
     */
    public class ValueList implements Serializable {
        private static final long serialVersionUID = 1L;
        public String properyValueName;

    }
}
