/*
 * One brand: id, Chinese and English names, and a logo path, as public fields with getters and
 * setters. ContentFrameAdapter lists name and also sends it as the brand search key, so id is not
 * used there.
 */
package com.elrarex.beans;

/**
 * One brand of MainView/Brands (items) and brand_table.
 */
public class BrandWholeViewItem {
	public String id;
	public String name;
	public String name_en;
	public String logoPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
}
