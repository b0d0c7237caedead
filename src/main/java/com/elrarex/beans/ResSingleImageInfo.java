/*
 * Describes one image entry: image and child ids, a child URL, a title, a vTitle and a
 * description. imageDesc is private and reached only through its accessors, while the other fields
 * are also public. DBHelper's home_image_table stores every field except imageDesc, keyed by
 * resid.
 */
package com.elrarex.beans;

public class ResSingleImageInfo {
	private String imageDesc;
	public String imageID;
	public String childURL;
	public String title;
    public String vTitle;
	public String childID;

	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getvTitle() {
		return vTitle;
	}

	public void setvTitle(String vTitle) {
		this.vTitle = vTitle;
	}

	public String getChildID() {
		return childID;
	}

	public void setChildID(String childID) {
		this.childID = childID;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public String getChildURL() {
		return childURL;
	}

	public void setChildURL(String childURL) {
		this.childURL = childURL;
	}
}
