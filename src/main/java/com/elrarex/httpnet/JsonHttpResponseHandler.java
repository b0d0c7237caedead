/*
 * Base callback for a JSON request: every method is an empty default, so a caller overrides only
 * the steps it needs and the rest do nothing.
 */
package com.elrarex.httpnet;

import org.json.JSONObject;

/**
 * Callbacks of one AFHttpClient request. onStart runs on the caller's thread before the request;
 * the others run on the main thread: onSuccess for a 2xx answer whose body is a JSON object,
 * onFailure for an error status or a body that is not a JSON object (with the body), onFinish when
 * no answer came (refused, timed out).
 */
public class JsonHttpResponseHandler {

	public void onStart() {
	}

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
