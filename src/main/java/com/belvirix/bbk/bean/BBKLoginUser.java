/*
 * Logged-in user record, with the user's houses as a list of BBKLoginUserHouse. Apart from the int
 * remainingIntegral, every scalar field is a string.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKLoginUser {

    public String regUserId;
    public String accessId;
    public String mobileNo;
    public String regUserName;
    public String idCardLast4;
    public String starttime;
    public String lastLoginTime;
    public String photoFull;
    public String nickName;
    public String loginCount;
    public int remainingIntegral;

    public List<BBKLoginUserHouse> rhUserHouseList;


}
