/*
 * Same shape as Advertisement but without synopsis and expansionTypeId: a BBKHeader plus an
 * ArrayList of Data rows. Every field is a public string, and there are no methods.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BBKAdvertisement implements Serializable {

    private static final long serialVersionUID = 1L;

    public BBKHeader header;

    public ArrayList<Data> data;

    public class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public String adId;
        public String adName;
        public String typeId;
        public String typeName;
        public String url;
        public String imgUrlFull;
        public String starttime;
        public String endtime;
        public String sort;

    }


}
