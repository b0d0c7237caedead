/*
 * A read-only store entry, Serializable like the product and discount objects that hold it.
 */
package com.elrarex.beans;

import java.io.Serializable;

/**
 * A store that has a product. sdistance is the distance in km as a numeric string; reserveRange
 * the days a booking is held.
 */
public class SingleProductStore implements Serializable {
	private String storeID;
	private String sname;
	private String saddress;
	private String contact;
	/**
	 * As text, "12" sorts before "9", so parse the value (for example with Float.parseFloat)
	 * before comparing distances.
	 */
	private String sdistance;
	private int reserveRange;

	public String getStoreID() {
		return storeID;
	}

	public String getSname() {
		return sname;
	}

	public String getSaddress() {
		return saddress;
	}

	public String getContact() {
		return contact;
	}

	public String getSdistance() {
		return sdistance;
	}

	public int getReserveRange() {
		return reserveRange;
	}
}
