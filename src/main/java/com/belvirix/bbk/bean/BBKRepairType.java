package com.belvirix.bbk.bean;

import java.util.List;

/**
 * Repair types offered, with a price and remark for each.
 */
public class BBKRepairType {

    public BBKHeader header;

    public List<Data> data;

    public class Data {
        public String typeId;
        public String typeName;
        public String remark;
        public String price;
    }

}
