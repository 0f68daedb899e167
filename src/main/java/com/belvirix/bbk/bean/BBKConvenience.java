/*
 * Shop type list response: a BBKHeader plus a list of Data entries. Because sort is a string, a
 * text comparison puts "10" before "9".
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKConvenience {
    public BBKHeader header;

    public List<Data> data;

    public class Data {
        public String shopTypeId;
        public String shopTypeName;
        public String imgUrlFull;
        public String sort;
        public String classType;
        public String accessId;

    }



}
