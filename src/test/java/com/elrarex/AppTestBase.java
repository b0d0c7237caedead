/*
 * Gives every test a new stub server, publishes its base URL in the elrarex.base_url system
 * property, and adds helpers for the asynchronous exchange between app and server. Requests finish
 * on other threads while the UI runs on the paused main looper. waitFor and settle therefore
 * alternate short sleeps with idle() so answers reach the screen. call reaches the server directly
 * for setup and checks. login registers a user there and stores its id and token in the
 * preferences.
 */
package com.elrarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrarex.utils.PasswordUtility;
import com.elrarex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.ShopServer;

/** Starts the stub shop server on 127.0.0.1 for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ShopServer server;
	protected Application app;

	@Before
	public void startServer() {
		server = ShopServer.start(0);
		System.setProperty("elrarex.base_url", server.baseUrl());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms, each time after idling, and throws an AssertionError once 10 seconds
		// have passed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets pending requests come back, for checks that something did not happen. */
	protected void settle() throws Exception {
		// Runs 25 rounds of 20 ms, about half a second, in which late answers can arrive and run.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected Intent waitForStarted(Activity activity) throws Exception {
		final Intent[] found = new Intent[1];
		// The one-element array carries the intent out of the lambda, because locals captured by a
		// lambda must be effectively final.
		waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	/** A single tap at (x, y) of the view, as a finger sends it. */
	protected static void tap(View target, float x, float y) {
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share down time t, and the up event comes 10 ms later, so the pair reads as
		// one short tap at the same point.
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Sets the device's location fix, as its location service reports it. */
	protected void setFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The text of the app's latest toast (its app_msg view), or null when none showed. */
	protected static String toast() {
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast()
				.getView().findViewById(R.id.message)).getText().toString();
	}

	/** Calls the server the way the app does: base URL + path, a form body for POST. */
	protected JSONObject call(String method, String path, String... keyValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// keyValues holds key, value pairs. Values are URL-encoded and keys go in as given, so
		// ("a", "x y") becomes a=x+y.
		for (int i = 0; i < keyValues.length; i += 2) {
			if (form.length() > 0) form.append('&');
			form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		// GET carries the form in the query string and POST in the body. A GET without pairs gets
		// no '?'.
		String url = server.baseUrl() + path + ("GET".equals(method) && form.length() > 0 ? "?" + form : "");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if ("POST".equals(method)) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
		}
		// Answers with code 400 or above come through the error stream, so their JSON body still
		// reaches the test.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// The \A delimiter reads the whole stream as one token. An empty body becomes an empty
			// JSON object.
			return new JSONObject(s.hasNext() ? s.next() : "{}");
		}
	}

	/** The server's lock: while a test holds it, requests wait for their answers. */
	protected Object serverLock() throws Exception {
		// Reads ShopServer's private field shop by reflection.
		java.lang.reflect.Field shop = ShopServer.class.getDeclaredField("shop");
		shop.setAccessible(true);
		return shop.get(server);
	}

	/** Registers a user on the server and stores its id and token as a login does. */
	protected String login(String name) throws Exception {
		JSONObject r = call("POST", "User/register", "DName", "dev", "UName", name, "third_token", "",
				"email", name, "pwd", PasswordUtility.StringMD5("secret1"), "type", "0");
		SharedPreferencesUtils utils = new SharedPreferencesUtils(app);
		utils.setUserId(r.getString("u_id"));
		utils.setToken(r.getString("token"));
		return r.getString("u_id");
	}
}
