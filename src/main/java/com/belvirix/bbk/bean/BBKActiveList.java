/*
 * Activity list response: a BBKHeader and a list of Active entries. Both the outer class and
 * Active are Serializable. An Active is a non-static inner class holding a reference to its
 * BBKActiveList, so it can be serialized along with that outer object.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.List;

public class BBKActiveList implements Serializable {
    private static final long serialVersionUID = 1L;

    public BBKHeader header;
    public List<Active> data;

    public class Active implements Serializable{

        private static final long serialVersionUID = 1L;

        public String activityId;
        public String activityName;
        public String imgUrl;
        public String cellId;
        public String cellName;
        public String content;
        public String starttime;
        public String endtime;
        public String qualifications;
        public String phone;
        public String qq;
        public int isJoin;
        public int userCount;
        public int heartCountNew;
        public String accessId;
        public String imgUrlFull;


    }



}
