/*
 * Wraps one title; toString returns it as given, null included.
 */
package com.elrarex.beans;

public class TitleStruct {
	public String title = "";

	public TitleStruct(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
