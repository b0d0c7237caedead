/*
 * Collects request parameters in insertion order and turns them into one URL-encoded string, used
 * as the query or the form body.
 */
package com.elrarex.httpnet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, sent as a query (GET) or a form body (POST). A null value is left
 * out.
 */
public class RequestParams {
	/**
	 * A LinkedHashMap keeps pairs in the order of put calls; putting an existing key again
	 * replaces its value but keeps its first position.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * The parameters URL-encoded in UTF-8 as key=value pairs joined by '&', e.g. "a=1&b=x+y".
	 */
	String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The separator goes before every pair but the first, so an empty map encodes to
				// "".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support; this only turns the checked
			// exception into an unchecked one.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return encode();
	}
}
