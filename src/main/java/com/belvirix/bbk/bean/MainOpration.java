/*
 * Pairs a name string with an Integer resID, both set by the constructor.
 */
package com.belvirix.bbk.bean;

public class MainOpration {
	public String name;
	public Integer resID;

	public MainOpration(String name, Integer resID) {
		this.name = name;
		this.resID = resID;
	}
}
