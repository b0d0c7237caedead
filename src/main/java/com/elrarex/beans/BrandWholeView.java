/*
 * Wraps the brand list of one answer, readable only through getItems.
 */
package com.elrarex.beans;

import java.util.List;

/**
 * The MainView/Brands answer.
 */
public class BrandWholeView {
	private List<BrandWholeViewItem> items;

	public List<BrandWholeViewItem> getItems() {
		return items;
	}
}
