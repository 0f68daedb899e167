/*
 * Paged topic feed response: a header, one Data page, and ResultsList topics. Each topic nests a
 * list of ReplyList replies and a list of ImgList images. Replies and images both repeat topicId,
 * which ties each row to its topic by value as well as by nesting.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.List;

public class BBKFriends {
    public BBKHeader header;
    public Data data;

    public class Data {
        public String totalPage;//总页数
        public String totalRecord;//总条数
        public String pageSize;
        public String curPageNO;

        public List<ResultsList> resultsList;

    }


    /**
     * Non-static inner class, so creating one with new needs an enclosing BBKFriends instance. The
     * counts replyCount and heartCount are strings, and so is the isHeart flag.
     */
    public class ResultsList {
        public String topicId;
        public String regUserId;
        public String regUserName;
        public String nickName;
        public String typeId;
        public String typeName;
        public String cellId;
        public String cellName;
        public String stateId;
        public String stateName;
        public String content;
        public String replyCount;
        public String heartCount;
        public String isHeart;
        public String starttime;
        public String starttimeStamp;
        public String photo;
        public String photoFull;

        public List<ReplyList> replyList;
        public List<ImgList> imgList;

    }

    /**
     * A non-static inner class holding string fields only. Its stateId and stateName pair mirrors
     * the pair on the topic row.
     */
    public class ReplyList {
        public String replyId;
        public String topicId;
        public String regUserId;
        public String regUserName;
        public String nickName;
        public String replyContent;
        public String replyTime;
        public String stateId;
        public String stateName;


    }

    /**
     * Only the image row is Serializable; it is static, so it holds no reference to the outer
     * BBKFriends, which is not.
     */
    public static class ImgList implements Serializable {
        /**
         * Fixed version id for serialized ImgList rows.
         */
        private static final long serialVersionUID = 1L;
        public String imgId;
        public String topicId;
        public String imgUrl;
        public String imgUrlFull;

    }


}
