/*
 * Serializable holder of an int size, a double countPrice and a list of GoodsSQL entries.
 */
package com.belvirix.bbk.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int size;

	public double countPrice;

	public ArrayList<GoodsSQL> goods;

}
