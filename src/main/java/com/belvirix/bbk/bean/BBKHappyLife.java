/*
 * Paged article response: a header plus one Data page and HappyLife rows of string fields. Unlike
 * most paged responses here, the paging fields are ints.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKHappyLife {
    public BBKHeader header;
    public Data data;

    public class Data {
        public int totalPage;//总页数
        public int totalRecord;//总条数
        public int pageSize;
        /**
         * The ints default to 0, so a page that is never filled in reads as page 0 of 0.
         */
        public int curPageNO;

        public List<HappyLife> resultsList;

    }

    public class HappyLife {
        public String publicationId;
        public String publicationTitle;
        public String titleImg;
        public String titleImgFull;
        public String contentImg;
        public String contentImgFull;
        public String starttime;
        public String synopsis;
        public String accessId;

    }

}
