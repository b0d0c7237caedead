/*
 * Pairs index with daString; for 3 and "ab", toString gives "index = 3, string = ab".
 */
package com.elrarex.beans;

public class ContentStruct {
	public int index = 0;
	public String daString = "";

	@Override
	public String toString() {
		return "index = " + index + ", string = " + daString;
	}
}
