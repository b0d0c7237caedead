/*
 * Sends GET and POST form requests. request builds the url or body and calls onStart on the
 * caller's thread, then opens an HttpURLConnection on a new thread and posts the outcome to the
 * main looper. A 2xx answer that parses as a JSON object reaches onSuccess. Other statuses and bad
 * JSON reach onFailure with the raw text, and a network error reaches only onFinish.
 */
package com.elrarex.httpnet;

import android.os.Handler;
import android.os.Looper;

import com.elrarex.baseurl.Enviroments;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the shop's server on a background thread and hands the answer to a
 * JsonHttpResponseHandler on the main thread. The base URL is the system property
 * "elrarex.base_url" (ending in '/'), else Enviroments.BASE_URL, read at each request.
 */
public class AFHttpClient {
	/**
	 * Used for both connecting and reading, so a stalled request ends with an IOException after
	 * about ten seconds in either phase.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public static void get(String path, RequestParams params, JsonHttpResponseHandler handler) {
		request("GET", path, params, handler);
	}

	public static void post(String path, RequestParams params, JsonHttpResponseHandler handler) {
		request("POST", path, params, handler);
	}

	private static void request(final String method, String path, RequestParams params,
			final JsonHttpResponseHandler handler) {
		String query = params == null ? "" : params.encode();
		String url = System.getProperty("elrarex.base_url", Enviroments.BASE_URL) + path;
		// Example: path "Search?k=a" with query "p=2" gives "Search?k=a&p=2", a plain path gets
		// "?p=2", and a path ending in '?' gets "p=2" added directly.
		if ("GET".equals(method) && query.length() > 0) {
			if (!url.endsWith("?")) {
				url += url.contains("?") ? "&" : "?";
			}
			url += query;
		}
		final String address = url;
		// POST sends the same encoded string as a UTF-8 form body, and GET sends no body.
		final byte[] body = "POST".equals(method) ? query.getBytes(StandardCharsets.UTF_8) : null;
		if (handler != null) {
			// onStart runs on the caller's thread before the worker thread starts.
			handler.onStart();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These are final so the main-thread callback can read them; the try assigns each
				// one exactly once.
				final int status;
				final String content;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod(method);
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
					}
					status = connection.getResponseCode();
					// A status of 400 or above reads the error stream, which may be null; read
					// turns null into "" so onFailure still gets a string.
					content = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
					connection.disconnect();
				} catch (IOException e) {
					// Covers connect, timeout and read failures; the handler then gets onFinish
					// only, and neither onSuccess nor onFailure.
					deliver(new Runnable() {
						@Override
						public void run() {
							handler.onFinish();
						}
					}, handler);
					return;
				}
				deliver(new Runnable() {
					@Override
					public void run() {
						// Example: a 404 or 500 ends here with "HTTP status 404" (or 500) and the
						// body text, without any JSON parsing.
						if (status < 200 || status >= 300) {
							handler.onFailure(new IOException("HTTP status " + status), content);
							return;
						}
						JSONObject response;
						try {
							response = new JSONObject(content);
						} catch (JSONException e) {
							handler.onFailure(e, content);
							return;
						}
						handler.onSuccess(status, response);
					}
				}, handler);
			}
		}).start();
	}

	/**
	 * With a null handler nothing is posted, so the request runs with no callbacks at all.
	 */
	private static void deliver(Runnable callback, JsonHttpResponseHandler handler) {
		if (handler != null) {
			new Handler(Looper.getMainLooper()).post(callback);
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies 4 KB chunks until end of stream, then decodes all the bytes at once, so a
		// multi-byte UTF-8 character split across two chunks stays whole.
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
