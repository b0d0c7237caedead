/*
 * Summarises one product entry for a user: product id, name, first image path, brand name,
 * original and discounted prices, a validity flag, a byte status and the user id u_id. pID, pName,
 * pFirstImagePath, isValid and u_id line up with DBHelper's collect_table columns. status,
 * brandName and the prices have no column there.
 */
package com.elrarex.beans;

public class UserLikeSingleVO {
    private String pID;
    private String pName;
    private String pFirstImagePath;
    private boolean isValid;

    private String brandName;

    private float originPrice;
    private float disPrice;

    public String u_id;

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public float getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(float originPrice) {
        this.originPrice = originPrice;
    }

    public float getDisPrice() {
        return disPrice;
    }

    public void setDisPrice(float disPrice) {
        this.disPrice = disPrice;
    }

    /**
     * Writes the same field as setIsValid. Because the getter is getIsValid, JavaBeans
     * introspection sees a write-only property valid in addition to isValid.
     */
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    private byte status;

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

    public boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * The two four-argument constructors differ only in the last parameter: true or false selects
     * this one and a byte value selects the next. A bare int literal such as 1 matches neither and
     * does not compile without a cast. The field a constructor does not set keeps its default of
     * false or 0.
     */
    public UserLikeSingleVO(String pID, String pName,
                            String pFirstImagePath, boolean isValid) {
        super();
        this.pID = pID;
        this.pName = pName;
        this.pFirstImagePath = pFirstImagePath;
        this.isValid = isValid;
    }

    public UserLikeSingleVO(String pID, String pName,
                            String pFirstImagePath, byte status) {
        super();
        this.pID = pID;
        this.pName = pName;
        this.pFirstImagePath = pFirstImagePath;
        this.status = status;
    }

    public UserLikeSingleVO() {
        super();
    }

}
