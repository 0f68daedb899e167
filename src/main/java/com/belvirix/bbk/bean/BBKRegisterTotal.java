/*
 * Response wrapping a BBKHeader and a flat list of BBKRegisterCity entries.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKRegisterTotal {
    public BBKHeader header;

    public List<BBKRegisterCity> data;
}
