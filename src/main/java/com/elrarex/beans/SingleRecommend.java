/*
 * A read-only recommended product. Unlike SingleProduct's nullable Floats, its two prices are
 * primitives, so a missing price reads as 0.
 */
package com.elrarex.beans;

import java.io.Serializable;

/**
 * A product recommended on a product page.
 */
public class SingleRecommend implements Serializable {
	private String resID;
	private String resTitle;
	private String imagepath;
	private float discountPrice;
	private float originPrice;

	public String getResID() {
		return resID;
	}

	public String getResTitle() {
		return resTitle;
	}

	public String getImagepath() {
		return imagepath;
	}

	public float getDiscountPrice() {
		return discountPrice;
	}

	public float getOriginPrice() {
		return originPrice;
	}
}
