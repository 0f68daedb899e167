/*
 * Paged category response: a header, one Data page with int paging fields, and Result category
 * rows that carry parentId beside classId.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BoutiqueGroup {

    public BBKHeader header;

    public Data data;

    public class Data {
        public int totalPage;//总页数
        public int totalRecord;//总条数
        public int pageSize;
        public int curPageNO;

        public List<Result> resultsList;
    }

    public class Result {
        public String accessId;
        public String classId;
        public String className;
        public String parentId;
        public String imgUrl;
        public String imgUrlFull;
        public String sort;

    }


}
