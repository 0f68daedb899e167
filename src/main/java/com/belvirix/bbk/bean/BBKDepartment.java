/*
 * Department list response: a BBKHeader plus a list of Data rows, each with string id, name,
 * image, full image, phone and accessId fields.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKDepartment {
    public BBKHeader header;

    public List<Data> data;

    public class Data {
        public String departmentId;
        public String departmentName;
        public String departmentImg;
        public String departmentImgFull;
        public String departmentPhone;
        public String accessId;
    }

}
