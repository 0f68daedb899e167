/*
 * Response wrapping a BBKHeader and a list of BBKRegisterCom trees.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKRegisterSqTotal {

    public BBKHeader header;

    public List<BBKRegisterCom> data;
}
