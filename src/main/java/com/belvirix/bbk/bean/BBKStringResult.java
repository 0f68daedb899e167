package com.belvirix.bbk.bean;

/**
 * Response whose data is a single string, not an object.
 */
public class BBKStringResult {
    public BBKHeader header;

    /**
     * The data is kept as the raw string. The header carries the state.
     */
    public String data;
}
