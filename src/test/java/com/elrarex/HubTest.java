/*
 * Exercises MainActivity's bookings, favourites and coupons sections against the local server.
 * Each test logs in, adds favourites, bookings or coupons with direct server calls, opens a
 * section by clicking its tab, and checks the rows shown and what a tap starts. It also covers the
 * empty labels, the cache used when the server is down, the login placeholder, the coupon dialogs
 * and the launch update prompt. again() detaches and reattaches the section's fragment so checks
 * also run on a rebuilt view, and texts() flattens a row's text for asserts.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarex.baseurl.Constant;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.CheckLoginFragment;
import com.elrarex.fragment.PostSaleFragment;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.ui.MainActivity;
import com.elrarex.utils.SharedPreferencesUtils;
import com.elrarex.views.LoadingFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** MainActivity's bookings, favourites and coupons sections and its update prompt. */
public class HubTest extends AppTestBase {

	private MainActivity open(Intent intent, int section) {
		// The guide flag is turned off so the guide does not cover the section.
		new SharedPreferencesUtils(app).setFirstGui(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// A section id of 0 stays on the default section.
		if (section != 0) {
			a.findViewById(section).performClick();
			idle();
		}
		return a;
	}

	/** The first row of the list with that id, once it shows exactly one row. */
	private View onlyRow(MainActivity a, int listId) throws Exception {
		// The list is filled asynchronously, so this waits for it to exist and hold rows before
		// asserting there is exactly one.
		waitFor(() -> {
			ListView l = (ListView) a.findViewById(listId);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		});
		ListView l = (ListView) a.findViewById(listId);
		assertEquals(1, l.getAdapter().getCount());
		return l.getAdapter().getView(0, null, l);
	}

	/** The product name of the only booking shown. */
	private String bookedName(MainActivity a) throws Exception {
		return ((TextView) onlyRow(a, R.id.me_subscribe_lv).findViewById(R.id.me_sub_pname)).getText().toString();
	}

	static String texts(View v) {
		// A TextView gives its text followed by "|". A group gives its children's texts
		// depth-first, and any other view gives "".
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The section's fragment takes its view down and makes it again, as on a return from the back stack. */
	static void again(android.support.v4.app.FragmentActivity a, int container) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(container);
		a.getSupportFragmentManager().beginTransaction().detach(f).commit();
		// Each transaction runs at once, so the detach takes the view down before the attach
		// creates a new one.
		a.getSupportFragmentManager().executePendingTransactions();
		a.getSupportFragmentManager().beginTransaction().attach(f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
	}

	private boolean shows(MainActivity a, String label) {
		TextView empty = (TextView) a.findViewById(R.id.empy);
		// The result is false when this section has no empty label or it is not on screen.
		return empty != null && empty.isShown() && label.equals(empty.getText().toString());
	}

	private String token() {
		return new SharedPreferencesUtils(app).getToken();
	}

	@Test
	public void favouritesComeFromTheServerAndOpenTheProduct() throws Exception {
		String uid = login("fan");
		// The favourite is added on the server only, so the section has to fetch it.
		call("POST", "UserAction/favourites", "u_id", uid, "token", token(), "pID", "p2");
		MainActivity a = open(null, R.id.main_like);
		// The view is rebuilt before reading, so the row must survive a recreated view.
		again(a, R.id.content_frame);
		View row = onlyRow(a, R.id.me_subscribe_lv);
		// The flattened text is the failure message, which shows what the row held.
		assertTrue(texts(row), texts(row).startsWith("羊毛开衫|素锦|"));
		row.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("p2", next.getStringExtra("pid"));
	}

	@Test
	public void bookingsShowWithNoLoadingLayerAndATapReachesTheRow() throws Exception {
		String uid = login("guest");
		call("POST", "UserAction/book", "u_id", uid, "token", token(), "pID", "p1", "storeid", "s1", "color", "白色",
				"size", "M", "bookPhone", "13800000000");
		MainActivity a = open(null, R.id.main_book);
		assertEquals("亚麻立领衬衫", bookedName(a));
		again(a, R.id.content_frame);
		assertEquals("亚麻立领衬衫", bookedName(a));
		idle();
		// Once the data shows, no LoadingFragment remains and no view with id ee is left inside
		// the content frame.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) assertFalse(f instanceof LoadingFragment);
		assertNull(a.findViewById(R.id.content_frame).findViewById(R.id.ee));

		// the user's finger on the first row, as it shows on the screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = ((ListView) a.findViewById(R.id.me_subscribe_lv)).getChildAt(0);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The tap goes to the decor view at the row's centre in window coordinates. Any layer over
		// the row would catch it first.
		tap(a.getWindow().getDecorView(), at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("p1", next.getStringExtra("pid"));
	}

	@Test
	public void withTheServerDownFavouritesComeFromTheCacheBesideTheBookings() throws Exception {
		String uid = login("offline");
		call("POST", "UserAction/favourites", "u_id", uid, "token", token(), "pID", "p2");
		call("POST", "UserAction/book", "u_id", uid, "token", token(), "pID", "p1", "storeid", "s1", "color", "白色",
				"size", "M", "bookPhone", "13800000000");
		MainActivity a = open(null, R.id.main_book);
		// The first visits fill the cache, bookings first and then favourites, for this uid.
		onlyRow(a, R.id.me_subscribe_lv);
		DBManager db = new DBManager(app);
		waitFor(() -> db.getBooks(uid).size() == 1);
		a.findViewById(R.id.main_like).performClick();
		waitFor(() -> db.getCollects(uid).size() == 1);
		assertEquals(1, db.getBooks(uid).size());

		// With the server stopped, leaving the tab and coming back forces a reload. Both sections
		// must then show the rows kept earlier.
		server.stop();
		a.findViewById(R.id.main_home).performClick();
		a.findViewById(R.id.main_like).performClick();
		idle();
		settle();
		assertTrue(texts(onlyRow(a, R.id.me_subscribe_lv)).startsWith("羊毛开衫|"));

		a.findViewById(R.id.main_book).performClick();
		idle();
		settle();
		assertEquals("亚麻立领衬衫", bookedName(a));
	}

	@Test
	public void emptySectionsShowTheirEmptyLabels() throws Exception {
		login("newcomer");
		MainActivity a = open(null, R.id.main_book);
		waitFor(() -> shows(a, "暂无内容"));
		a.findViewById(R.id.main_like).performClick();
		waitFor(() -> shows(a, "亲：您还没有收藏商品，赶快去选一件去吧！"));
		a.findViewById(R.id.main_coupon).performClick();
		waitFor(() -> shows(a, "暂无优惠券"));
	}

	@Test
	public void loggedOutFavouritesAskForALogin() {
		MainActivity a = open(null, R.id.main_like);
		// Logged out, the favourites tab shows CheckLoginFragment instead of the list.
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CheckLoginFragment);
		assertEquals("登录后可查看您收藏的商品", ((TextView) a.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void loginPlaceholderAndGuideComeBackWhenTheScreenIsRecreated() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
				new CheckLoginFragment(Constant.LIKE, "登录后可查看您收藏的商品", true)).commit();
		idle();
		// After the activity is recreated, the message and the visible login button must come
		// back.
		c.recreate();
		assertEquals("登录后可查看您收藏的商品", ((TextView) c.get().findViewById(R.id.content)).getText().toString());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.me_login).getVisibility());
		// the first-run guide over the home section (a fresh install)
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		m.recreate();
		idle();
		for (Fragment f : m.get().getSupportFragmentManager().getFragments())
			if (f instanceof PostSaleFragment && f.isAdded()) f.getView().findViewById(R.id.action_clike).performClick();
		assertFalse(new SharedPreferencesUtils(app).getFirstGui());
	}

	@Test
	public void couponsListDetailsAndShare() throws Exception {
		String uid = login("saver");
		// Claiming coupon 101 answers with status 100.
		assertEquals(100, call("POST", "CouponRequest", "u_id", uid, "token", token(), "cid", "101").getInt("status"));
		MainActivity a = open(null, R.id.main_coupon);
		onlyRow(a, R.id.me_vip_lv);
		again(a, R.id.content_frame);
		View row = onlyRow(a, R.id.me_vip_lv);
		assertEquals("¥20", ((TextView) row.findViewById(R.id.vip_price)).getText().toString());
		assertEquals("满200可使用", ((TextView) row.findViewById(R.id.vip_yuan)).getText().toString());

		row.performClick();
		idle();
		// The details dialog is found by the tag "dialgo", and the share dialog later by "dialog".
		View details = a.getSupportFragmentManager().findFragmentByTag("dialgo").getView();
		assertEquals("优惠券详情", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals("满200元减20元，限指定门店使用", ((TextView) details.findViewById(R.id.content)).getText().toString());
		details.findViewById(R.id.share).performClick();
		idle();
		View share = a.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		share.findViewById(R.id.share_qq).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The share intent targets one app's package, and its text carries cid=1 as a query
		// parameter.
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("cid=1&"));
	}

	@Test
	public void launchUpdateShowsThePromptThatOpensTheDownload() throws Exception {
		// Version 1.1 is reported as outdated. The init answer is handed to MainActivity as the
		// update extra. The prompt shows its desc, and confirm opens its downloadUrl with
		// ACTION_VIEW.
		JSONObject init = call("GET", "UserInit", "version", "1.1");
		assertEquals(1, init.getInt("hasNewVersion"));
		MainActivity a = open(new Intent(app, MainActivity.class).putExtra("update", init.toString()), 0);
		idle();
		Fragment p = a.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(init.getString("desc"), ((TextView) p.getView().findViewById(R.id.propmt_content)).getText().toString());
		p.getView().findViewById(R.id.confirm).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(init.getString("downloadUrl"), view.getDataString());
	}
}
