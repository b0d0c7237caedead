/*
 * Carries one coupon record: two ids, an owner, a face value and a threshold amount, start and end
 * dates as plain text, brand names, a list of stores, a description and a status code. Every field
 * is public and also has a getter and setter, so both paths read and write the same state. Nothing
 * validates the values, and until set the ints stay 0 and the references stay null.
 */
package com.elrarex.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes brands and stores, so the list and each of its
 * elements must be Serializable, or writeObject throws NotSerializableException. With no
 * serialVersionUID declared, the value is derived from the class shape, so changing members stops
 * older streams from deserializing.
 */
public class CouponSingleItem implements Serializable {
    //id;
    public int id;
    //coupontypeid
    public String coupontypeid;
    //ownerID
    public String ownerID;
    public int facevalue;
    //满减
    public int reachMoney;
    //开始时间
    public String startDate;
    //到期时间
    public String endDate;
    public String[] brands;
    //店舗
    public List<SingleProductStore> stores;

    public String coupondesc;
    public int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCoupontypeid() {
        return coupontypeid;
    }

    public void setCoupontypeid(String coupontypeid) {
        this.coupontypeid = coupontypeid;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public int getFacevalue() {
        return facevalue;
    }

    public void setFacevalue(int facevalue) {
        this.facevalue = facevalue;
    }

    public int getReachMoney() {
        return reachMoney;
    }

    public void setReachMoney(int reachMoney) {
        this.reachMoney = reachMoney;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String[] getBrands() {
        return brands;
    }

    public void setBrands(String[] brands) {
        this.brands = brands;
    }

    public List<SingleProductStore> getStores() {
        return stores;
    }

    public void setStores(List<SingleProductStore> stores) {
        this.stores = stores;
    }

    public String getCoupondesc() {
        return coupondesc;
    }

    public void setCoupondesc(String coupondesc) {
        this.coupondesc = coupondesc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
