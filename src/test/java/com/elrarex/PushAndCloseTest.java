/*
 * Tests two entry points that run without the user: push messages and CloseAppService. push()
 * broadcasts a message in the form the app's receiver takes (action 10001 with the JSON as a byte
 * payload) and returns the screen that was started. section() opens MainActivity with that intent
 * and reads the logged-out text of the section it picked. The close test starts the service twice
 * and asks the server after each start whether the session still exists.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.elrarex.service.CloseAppService;
import com.elrarex.test.TestActivity;
import com.elrarex.ui.MainActivity;
import com.elrarex.utils.CollectUtils;
import com.elrarex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class PushAndCloseTest extends AppTestBase {

	/** Broadcasts a push message as the push SDK delivers it and returns the screen it opened. */
	private Intent push(String json) {
		app.sendBroadcast(new Intent("com.elrarex.action.PUSH_MESSAGE").putExtra("action", 10001)
				.putExtra("payload", json.getBytes()));
		idle();
		return nextStarted();
	}

	/** The text MainActivity shows in its section when opened by that intent, logged out. */
	private String section(Intent intent) {
		// Marks the first-run guide as already seen, so that setup() reaches the section the
		// intent asks for and not the guide.
		new SharedPreferencesUtils(app).setFirstGui(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return ((TextView) a.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void pushOpensTheCouponsOrTheBookings() {
		Intent coupons = push("{\"type\":1}");
		assertEquals(MainActivity.class.getName(), coupons.getComponent().getClassName());
		// The push type maps to a section: type 1 gives isfrom 1 (coupons) and type 0 gives isfrom
		// 2 (bookings).
		assertEquals(1, coupons.getIntExtra("isfrom", 0));
		assertEquals("登录后可查看您的优惠券", section(coupons));
		Intent bookings = push("{\"type\":0}");
		assertEquals(2, bookings.getIntExtra("isfrom", 0));
		assertEquals("登录后可查看您预约的商品", section(bookings));
		// A payload that is not JSON starts no screen, so nextStarted() has nothing to return.
		assertNull(push("not json"));
	}

	private String newSession() throws Exception {
		// Each call opens a new server session and stores its id where CloseAppService reads it.
		String sid = call("GET", "UserInit", "version", "1.2").getString("sessionID");
		new SharedPreferencesUtils(app).setSessionid(sid);
		return sid;
	}

	@Test
	public void closeServiceEndsTheSessionOnce() throws Exception {
		// CollectUtils keeps its first context for good: start from a fresh one, as a new process does.
		Field single = CollectUtils.class.getDeclaredField("utils");
		single.setAccessible(true);
		single.set(null, null);
		login("closer");
		SharedPreferencesUtils utils = new SharedPreferencesUtils(app);
		String first = newSession();
		Robolectric.buildService(CloseAppService.class).create().startCommand(0, 1);
		// The service sets the close-app flag when it is done, so the end call below cannot run
		// before the service's own request.
		waitFor(utils::getCloseapp);
		// The server no longer knows the session: the app ended it.
		assertEquals(322, call("GET", "UserInit/end", "sessionID", first).getInt("status"));

		String second = newSession();
		// The flag is still set from the first run, so there is nothing to wait for; settle() only
		// gives this second start time to do any work.
		Robolectric.buildService(CloseAppService.class).create().startCommand(0, 2);
		settle();
		// Status 1 means the session was still alive for the test to end itself, so this start
		// left it alone (an unknown session gives 322).
		assertEquals(1, call("GET", "UserInit/end", "sessionID", second).getInt("status"));
	}

	@Test
	public void testActivityShowsItsLayout() {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The texts under the content view come joined with | separators; with those removed, the
		// only text must be the app title.
		assertEquals("依兰瑞", HubTest.texts(a.findViewById(android.R.id.content)).replace("|", ""));
	}
}
