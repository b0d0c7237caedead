/*
 * Holds the feed resources of one page; the setter lets code other than the parser build or
 * replace the list.
 */
package com.elrarex.beans;

import java.util.List;

/**
 * A MainView answer: the feed resources of one page.
 */
public class MainViewJsonObj {
	private List<MainViewResJsonObj> resources;

	public List<MainViewResJsonObj> getResources() {
		return resources;
	}

	public void setResources(List<MainViewResJsonObj> resources) {
		this.resources = resources;
	}
}
