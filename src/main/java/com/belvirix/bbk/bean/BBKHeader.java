/*
 * State and msg strings, embedded as the header of the response wrappers.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;

public class BBKHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    public String state;
    public String msg;

}
