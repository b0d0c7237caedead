/*
 * Tests that SubscribeActivity sends a booking for the picked options. The product comes from the
 * server, as the app gets it, and is passed in the intent, so the screen offers the server's own
 * colours, sizes and stores. The booking list that the server returns afterwards must hold exactly
 * the picks.
 */
package com.elrarex;

import static com.elrarex.BookingTest.radio;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elrarex.beans.SingleProduct;
import com.elrarex.ui.SubscribeActivity;
import com.elrarex.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** SubscribeActivity books the picked colour, size and store for the logged-in user. */
public class SubscribeActivityTest extends AppTestBase {

	@Test
	public void bookingPostsThePickedOptionsForTheUserAndFinishes() throws Exception {
		String uid = login("sue");
		String token = new SharedPreferencesUtils(app).getToken();
		// The product is fetched with the user's token and a position, as the app asks for it, so
		// the stores in it are the ones the server gives the app.
		JSONObject json = call("GET", "SingleView/p4", "u_id", uid, "token", token, "lat", "31.22", "lon", "121.46");
		SingleProduct p = new Gson().fromJson(json.toString(), SingleProduct.class);
		Intent i = new Intent(app, SubscribeActivity.class).putExtra("item", p);
		SubscribeActivity a = Robolectric.buildActivity(SubscribeActivity.class, i).setup().get();
		// radio() finds the button by its label, so the picks depend on the labels the server
		// sends for p4.
		radio(a.findViewById(R.id.color_rg), "藏青").performClick();
		radio(a.findViewById(R.id.size_rg), "L").performClick();
		radio(a.findViewById(R.id.market_rg), "店名：多品牌 五角场店").performClick();
		a.findViewById(R.id.order_buy).performClick();
		waitFor(a::isFinishing);
		assertEquals("恭喜您，预订成功！", toast());
		JSONObject b = call("GET", "UserAction/book", "u_id", uid, "token", token).getJSONArray("bookItem").getJSONObject(0);
		// The picked store "多品牌 五角场店" has the id s5 on the server, so the stored booking must read
		// p4, 藏青, L and s5.
		assertEquals("p4 藏青 L s5", b.getString("pID") + " " + b.getString("color") + " " + b.getString("size")
				+ " " + b.getString("storeID"));
	}
}
