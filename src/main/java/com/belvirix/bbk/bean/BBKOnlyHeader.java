/*
 * Response wrapper carrying only the BBKHeader status, with no data field.
 */
package com.belvirix.bbk.bean;

public class BBKOnlyHeader {
    public BBKHeader header;
}
