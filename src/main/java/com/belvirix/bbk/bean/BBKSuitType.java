/*
 * Complaint type list response: a header and a list of Data id and name pairs.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKSuitType {


    public BBKHeader header;
    public List<Data> data;



    public class Data{
        public  String suitTypeId;
        public String suitTypeName;
    }

}
