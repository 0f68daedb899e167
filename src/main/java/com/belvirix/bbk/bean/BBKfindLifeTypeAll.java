/*
 * Life type list response: a header and a list of Data entries whose sort key is a string.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKfindLifeTypeAll {
    public BBKHeader header;

    public List<Data> data;

    public class Data {
        public String lifeTypeId;
        public String lifeTypeName;
        public String imgUrlFull;
        public String url;
        public String sort;

    }

}
