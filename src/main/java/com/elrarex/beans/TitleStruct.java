package com.elrarex.beans;

public class TitleStruct {
	public String daString = "";

	/**
	 * The title is kept as given, so a null title makes toString return null.
	 */
	public TitleStruct(String title) {
		daString = title;
	}

	@Override
	public String toString() {
		return daString;
	}
}
