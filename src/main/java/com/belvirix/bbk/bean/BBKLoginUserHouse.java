/*
 * One house bound to a user inside BBKLoginUser. Here userStateId is an int, while
 * BBKMyHouseFamily.Data keeps the same field as a string.
 */
package com.belvirix.bbk.bean;

public class BBKLoginUserHouse {

    public String numberId;
    public String regUserId;
    public String buildingId;
    public String cellId;
    public String numberName;
    public String buildingName;
    public String cellName;
    public String phone;
    public String userTypeId;
    public String userTypeName;
    public int userStateId;
    public String userStateName;
}
