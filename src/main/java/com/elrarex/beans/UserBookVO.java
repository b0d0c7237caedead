/*
 * A read-only holder with a status code and the booking list; it has no setters.
 */
package com.elrarex.beans;

import java.util.List;

/**
 * The UserAction/book list answer.
 */
public class UserBookVO {
	private int status;
	private List<SingleBookItem> bookItem;

	public int getStatus() {
		return status;
	}

	public List<SingleBookItem> getBookItem() {
		return bookItem;
	}
}
