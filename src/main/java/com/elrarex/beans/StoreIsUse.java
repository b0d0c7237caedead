/*
 * Pairs a SingleProductStore with three flags, issub, isvip and isv, all false until set. The
 * fields are package-private, so code in com.elrarex.beans can also set them without the
 * accessors.
 */
package com.elrarex.beans;

public class StoreIsUse {
	SingleProductStore store;
	boolean issub = false;
    boolean isvip = false;
    boolean isv = false;

    public boolean isIsv() {
        return isv;
    }

    public void setIsv(boolean isv) {
        this.isv = isv;
    }

    public SingleProductStore getStore() {
		return store;
	}

	public void setStore(SingleProductStore store) {
		this.store = store;
	}

	public boolean isIssub() {
		return issub;
	}

	public void setIssub(boolean issub) {
		this.issub = issub;
	}

	public boolean isIsvip() {
		return isvip;
	}

	public void setIsvip(boolean isvip) {
		this.isvip = isvip;
	}

}
