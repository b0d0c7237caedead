/*
 * Read-only product detail, read through getters. The prices are boxed Floats, so either one is
 * null when the answer omits it, and unboxing a null throws. The class is Serializable so it can
 * be passed whole between screens, which requires every nested object (recommends, stores,
 * discounts) to be Serializable as well, and they all are.
 */
package com.elrarex.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The SingleView/<pid> answer: one product. nearStores maps a store id to its store; nearestSId
 * names the nearest. discountPrice 0 means no discount.
 */
public class SingleProduct implements Serializable {
	private String pID;
	private String pName;
	private String logopath;
	private String fabrics;
	private String model;
	private String fashion;
	private String pDesc;
	private String postsale;
	private String brandName;
	private String nearestSId;
	private int remainNum;
	/**
	 * A primitive, so a missing value reads as false.
	 */
	private boolean liked;
	private List<SingleRecommend> recommends;
	private List<String> imagepaths;
	private List<String> colors;
	private List<String> sizes;
	private Float discountPrice;
	private Float originPrice;
	/**
	 * A HashMap, which is itself Serializable. The nearest store is
	 * getNearStores().get(getNearestSId()), which is null when that id is not a key or the map is
	 * absent.
	 */
	private HashMap<String, SingleProductStore> nearStores;
	private List<DiscountSingleVO> discounts;

	public String getpID() {
		return pID;
	}

	public String getpName() {
		return pName;
	}

	public String getLogopath() {
		return logopath;
	}

	public String getFabrics() {
		return fabrics;
	}

	public String getModel() {
		return model;
	}

	public String getFashion() {
		return fashion;
	}

	public String getpDesc() {
		return pDesc;
	}

	public String getPostsale() {
		return postsale;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getNearestSId() {
		return nearestSId;
	}

	public int getRemainNum() {
		return remainNum;
	}

	public boolean isLiked() {
		return liked;
	}

	public List<SingleRecommend> getRecommends() {
		return recommends;
	}

	public List<String> getImagepaths() {
		return imagepaths;
	}

	public List<String> getColors() {
		return colors;
	}

	public List<String> getSizes() {
		return sizes;
	}

	public Float getDiscountPrice() {
		return discountPrice;
	}

	public Float getOriginPrice() {
		return originPrice;
	}

	public HashMap<String, SingleProductStore> getNearStores() {
		return nearStores;
	}

	public List<DiscountSingleVO> getDiscounts() {
		return discounts;
	}
}
