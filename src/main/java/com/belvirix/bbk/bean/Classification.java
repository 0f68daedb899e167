/*
 * Shop type list response shaped like BBKConvenience, with an extra imgUrl beside imgUrlFull in
 * each Data entry.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class Classification {

    public BBKHeader header;

    public List<Data> data;

    public class Data {
        public String shopTypeId;
        public String shopTypeName;
        public String imgUrl;
        public String imgUrlFull;
        public String sort;
        public String classType;
        public String accessId;


    }

}
