/*
 * Login response: a BBKHeader with the BBKLoginUser record as its data.
 */
package com.belvirix.bbk.bean;

public class BBKLoginTotal {
    public BBKHeader header;
    public BBKLoginUser data;
}
