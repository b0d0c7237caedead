/*
 * A category node. The constructor sets every field at once, and childCategory nests further
 * nodes. ContentFrameAdapter shows only the parents and one level of their children, and a null
 * childCategory means the node has none.
 */
package com.elrarex.beans;

import java.util.List;

/**
 * A category of MainView/category (categories), with its child categories (childCategory).
 */
public class SingleCategoryVO {
	public String id;
	/**
	 * A byte, so level can only range from -128 to 127.
	 */
	public byte level;
	public String parentid;
	public String categoryname;
	public List<SingleCategoryVO> childCategory;
	public String imagePath;

	public SingleCategoryVO(String id, byte level, String parentid, String categoryname,
			List<SingleCategoryVO> childs, String imagePath) {
		this.id = id;
		this.level = level;
		this.parentid = parentid;
		this.categoryname = categoryname;
		this.childCategory = childs;
		this.imagePath = imagePath;
	}

	public String getId() {
		return id;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public List<SingleCategoryVO> getChilds() {
		return childCategory;
	}
}
