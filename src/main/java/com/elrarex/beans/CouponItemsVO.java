/*
 * A read-only holder with a status code and the user's coupon list; it has no setters.
 */
package com.elrarex.beans;

import java.util.List;

/**
 * The Coupon/<u_id> answer: the user's coupons.
 */
public class CouponItemsVO {
	private int status;
	private List<CouponSingleItem> items;

	public int getStatus() {
		return status;
	}

	public List<CouponSingleItem> getItems() {
		return items;
	}
}
