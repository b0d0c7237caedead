/*
 * A read-only shake result holding a status code and a prize text; it has no setters.
 */
package com.elrarex.beans;

/**
 * The CouponActivity (shake) answer: status 100 is a win of prize.
 */
public class ShakeCouponItem {
	private int status;
	private String prize;

	public int getStatus() {
		return status;
	}

	public String getPrize() {
		return prize;
	}
}
