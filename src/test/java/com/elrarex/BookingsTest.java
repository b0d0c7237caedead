/*
 * Checks the user's bookings list. A booking made through the server shows its product, store and
 * size texts and still reads the same after the container is shown again. It is cached in the
 * local database, and that cache still fills the list when the server is down. book() logs a user
 * in and makes the booking with a direct call. firstRow waits for the list's adapter to fill, then
 * renders row 0 and reads its texts.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarex.adapter.SubscribeAdapter;
import com.elrarex.beans.SingleBookItem;
import com.elrarex.db.DBManager;
import com.elrarex.ui.MainActivity;
import com.elrarex.ui.MyBookActivity;
import com.elrarex.utils.SharedPreferencesUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookingsTest extends AppTestBase {

	private String uid;

	/** A logged-in user with one booking of p1 at store s1. */
	private void book() throws Exception {
		uid = login("booker");
		// Requiring status 1 means a later failure points at the screen, not at the setup.
		assertEquals(1, call("POST", "UserAction/book", "u_id", uid, "token", new SharedPreferencesUtils(app).getToken(),
				"pID", "p1", "storeid", "s1", "color", "白色", "size", "M", "bookPhone", "13800000000").getInt("status"));
	}

	/** The texts of the first booking row shown. */
	private String firstRow(Activity a) throws Exception {
		waitFor(() -> {
			ListView l = (ListView) a.findViewById(R.id.me_subscribe_lv);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		});
		ListView l = (ListView) a.findViewById(R.id.me_subscribe_lv);
		// Exactly one row is expected, because book() made one booking.
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		return text(row, R.id.me_sub_pname) + "|" + text(row, R.id.me_sub_madress) + "|" + text(row, R.id.me_sub_size);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myBookingsFromTheServerThenFromTheCacheWhenItIsDown() throws Exception {
		book();
		MyBookActivity mine = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		String shown = firstRow(mine);
		assertEquals("亚麻立领衬衫|店名：素锦 南京西路店|尺寸：M", shown);
		HubTest.again(mine, R.id.container);
		assertEquals(shown, firstRow(mine));
		DBManager db = new DBManager(app);
		// The cache is written asynchronously. Waiting for it before the server stops makes sure
		// the next screen has rows to fall back on.
		waitFor(() -> db.getBooks(uid).size() == 1);

		server.stop();
		assertEquals(shown, firstRow(Robolectric.buildActivity(MyBookActivity.class).setup().get()));
		// With the server stopped, a new screen still shows the cached row, and the latest toast
		// reports the network error.
		assertEquals("网络错误", toast());
	}

	@Test
	public void noBookingsShowTheEmptyLabel() throws Exception {
		login("idle");
		Activity a = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.empy) != null && a.findViewById(R.id.empy).isShown());
		assertEquals("暂无内容", text(a.getWindow().getDecorView(), R.id.empy));
	}

	@Test
	public void mainScreenBookingsSectionListsThem() throws Exception {
		book();
		new SharedPreferencesUtils(app).setFirstGui(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.main_book).performClick();
		idle();
		assertEquals("亚麻立领衬衫|店名：素锦 南京西路店|尺寸：M", firstRow(a));
	}

	@Test
	public void aRecycledRowShowsNoEarlierBrand() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SubscribeAdapter adapter = new SubscribeAdapter(a, null);
		SingleBookItem branded = new SingleBookItem(), plain = new SingleBookItem();
		branded.setBrand("JNBY");
		branded.setCouponTypes("");
		plain.setCouponTypes("");
		adapter.add(Arrays.asList(branded, plain));
		ListView list = new ListView(a);
		View row = adapter.getView(0, null, list);
		assertEquals("品牌：JNBY", text(row, R.id.brand));
		// Reusing row 0's view for an item without a brand must leave the brand text empty instead
		// of showing the earlier brand.
		assertEquals("", text(adapter.getView(1, row, list), R.id.brand));
	}
}
