/*
 * One booking record used by both the network list and the local book table. Its public fields
 * come with getters and setters, so either side can fill it. Store details sit in the record
 * itself, so a booking row can be shown from this object alone. The time fields are numbers whose
 * unit is set by whoever fills them.
 */
package com.elrarex.beans;

/**
 * One booking as UserAction/book lists it (bookItem) and book_table stores it. couponTypes is a
 * comma-separated list of codes (0 coupon, 1 discount, 2 VIP); status 0 open, 1 expired, 2 used, 5
 * out of stock.
 */
public class SingleBookItem {
	/**
	 * bookID has a getter but no setter, so it is set only through the public field.
	 */
	public String bookID;
	public String pID;
	public String pName;
	public String pFirstImagePath;
	public String color;
	public String size;
	/**
	 * Example: "0,2" marks a booking that uses a coupon and the VIP rate; split on commas and
	 * parse each part to read the codes.
	 */
	public String couponTypes;
	public String bookPhone;
	public String brand;
	public String storeaddress;
	public String storeID;
	public String storeName;
	/**
	 * The start and end times are longs but bookRemainTime is an int, so they are not
	 * interchangeable without a cast.
	 */
	public long bookstarttime;
	public long bookendtime;
	public int bookRemainTime;
	public int status;

	public String getBookID() {
		return bookID;
	}

	public String getpID() {
		return pID;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getpFirstImagePath() {
		return pFirstImagePath;
	}

	public void setpFirstImagePath(String pFirstImagePath) {
		this.pFirstImagePath = pFirstImagePath;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCouponTypes() {
		return couponTypes;
	}

	public void setCouponTypes(String couponTypes) {
		this.couponTypes = couponTypes;
	}

	public String getBookPhone() {
		return bookPhone;
	}

	public void setBookPhone(String bookPhone) {
		this.bookPhone = bookPhone;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getStoreaddress() {
		return storeaddress;
	}

	public void setStoreaddress(String storeaddress) {
		this.storeaddress = storeaddress;
	}

	public String getStoreID() {
		return storeID;
	}

	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public long getBookstarttime() {
		return bookstarttime;
	}

	public void setBookstarttime(long bookstarttime) {
		this.bookstarttime = bookstarttime;
	}

	public long getBookendtime() {
		return bookendtime;
	}

	public void setBookendtime(long bookendtime) {
		this.bookendtime = bookendtime;
	}

	public int getBookRemainTime() {
		return bookRemainTime;
	}

	public void setBookRemainTime(int bookRemainTime) {
		this.bookRemainTime = bookRemainTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
