/*
 * One discount offer on a product, read through getters. Only status has a setter, so it is the
 * only field that can change after parsing. The type value decides which other fields matter. The
 * class is Serializable, and its stores list must hold Serializable stores, so an offer can travel
 * in an Intent or Bundle along with its product.
 */
package com.elrarex.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A discount of a product: type 0 a coupon (facevalue off from reachMoney), 1 a discount with a
 * description or url, 2 a VIP rate (disRate) with restrictTerm. status: see Constant (0 got, 3 to
 * get, 4 none left).
 */
public class DiscountSingleVO implements Serializable {
	private String id;
	private int type;
	private int status;
	private float facevalue;
	/**
	 * reachMoney is an int while facevalue is a float, so a threshold has no fractional part.
	 */
	private int reachMoney;
	private String description;
	private String url;
	private String restrictTerm;
	/**
	 * The dates stay as the strings that were received and are never parsed here.
	 */
	private String startDate;
	private String endDate;
	private float disRate;
	private List<SingleProductStore> stores;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getFacevalue() {
		return facevalue;
	}

	public int getReachMoney() {
		return reachMoney;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getRestrictTerm() {
		return restrictTerm;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public float getDisRate() {
		return disRate;
	}

	public List<SingleProductStore> getStores() {
		return stores;
	}
}
