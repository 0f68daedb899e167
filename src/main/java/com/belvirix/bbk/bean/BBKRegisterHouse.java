/*
 * Leaf of the nested register tree, listed in BBKRegisterUnit.BBKRegisterBuildUnit.subList.
 */
package com.belvirix.bbk.bean;

public class BBKRegisterHouse {
    public String numberId;
    public String numberName;
}
