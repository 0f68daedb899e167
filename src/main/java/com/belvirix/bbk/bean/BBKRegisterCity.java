/*
 * One city entry in the data list of BBKRegisterTotal; both fields are strings.
 */
package com.belvirix.bbk.bean;

public class BBKRegisterCity {
    public String cityId;//城市id
    public String cityName;//城市名称
}
