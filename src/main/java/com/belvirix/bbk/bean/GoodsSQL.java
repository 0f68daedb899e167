/*
 * Flat Serializable record that pairs shop and commodity strings with a double price, an int
 * number and an ischeck flag.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;

public class GoodsSQL implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Int id with a leading underscore; it reads 0 until set.
     */
    public int _ID;
    public String shopid;
    public String shopname;
    public String imagefull;
    public String commodityid;
    public String properyStr;
    public double price;
    public String name;
    public int number;
    public int ischeck;  //0不选中   1选中
    public String userid;


}
