package com.belvirix.bbk.bean;

/**
 * Response whose data is a single string, not an object.
 */
public class BBKPaketannahme {
    public BBKHeader header;

    public String data;
}
