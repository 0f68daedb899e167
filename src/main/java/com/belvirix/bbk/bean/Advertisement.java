/*
 * Advertisement response holder: a BBKHeader plus an ArrayList of Data rows whose fields are all
 * strings. There are no methods, and every field is public.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Advertisement implements Serializable {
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
        public String synopsis;
        /**
         * Only field with an explicit initializer. Null is also the default, so it stays null
         * unless something assigns it.
         */
        public String expansionTypeId = null;
    }
}
