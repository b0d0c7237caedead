/*
 * Holds one entry with a model code, type strings, a description, location flags and coordinates,
 * a product id, name and brand, two float prices, and a list of ResSingleImageInfo images. Most
 * fields are public alongside their accessors. dis, lon and lat are private and can only be
 * reached through their getters and setters. Many of these fields line up with the columns of
 * DBHelper's home_table, though disTypes is a list here and a single text column there.
 */
package com.elrarex.beans;

import java.util.List;

public class MainViewResJsonObj {
	public int ModelCode;

	public List<String> disTypes;
	public String type;

	public String desc;
	public boolean isLocation = false;
	private double dis;
	private double lon;
	private double lat;

	// 是否喜欢
	public boolean liked;
	public boolean isNearby;
	public String resID;
	public String pID;
	public float oriPrice;
	public float disPrice;
	public String pName;
	public String brand;

	public List<ResSingleImageInfo> imageInfos;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * This getter and setLocation follow the JavaBeans boolean form, so introspection sees a
	 * property named location while field-based mapping sees isLocation. isNearby and setNearby
	 * behave the same way.
	 */
	public boolean isLocation() {
		return isLocation;
	}

	public void setLocation(boolean isLocation) {
		this.isLocation = isLocation;
	}

	public double getDis() {
		return dis;
	}

	public void setDis(double dis) {
		this.dis = dis;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getResID() {
		return resID;
	}

	public void setResID(String resID) {
		this.resID = resID;
	}

	public int getModelCode() {
		return ModelCode;
	}

	public void setModelCode(int modelCode) {
		ModelCode = modelCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isNearby() {
		return isNearby;
	}

	public void setNearby(boolean isNearby) {
		this.isNearby = isNearby;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public List<ResSingleImageInfo> getImageInfos() {
		return imageInfos;
	}

	public void setImageInfos(List<ResSingleImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}

	public String getpID() {
		return pID;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	public float getOriPrice() {
		return oriPrice;
	}

	public void setOriPrice(float oriPrice) {
		this.oriPrice = oriPrice;
	}

	public float getDisPrice() {
		return disPrice;
	}

	public void setDisPrice(float disPrice) {
		this.disPrice = disPrice;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public List<String> getDisTypes() {
		return disTypes;
	}

	public void setDisTypes(List<String> disTypes) {
		this.disTypes = disTypes;
	}

}
