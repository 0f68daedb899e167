/*
 * Top node of a nested tree. Its subList holds BBKRegisterUnit buildings, which nest units, which
 * in turn nest houses.
 */
package com.belvirix.bbk.bean;

import java.util.List;

public class BBKRegisterCom {
    public String cellName;//小区名称
    public String companyName;//公司名称
    public List<BBKRegisterUnit> subList;
}
