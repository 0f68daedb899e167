/*
 * Topic type list response: a header and a list of Data type entries.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKTopicType {
public BBKHeader header;

    public List<Data> data;


    public class Data {
        public String typeId;
        public String typeName;
        public String accessId;

    }


}
