/*
 * Opens a product page, fills in its order panel and checks what reaches the server and which
 * prompts appear. Each test first clears ItemDetailActivity's static orderPanelOpen flag and
 * stores a location near store s1. login creates a server account, and bookings() reads that
 * account's bookings back from the server. The order button opens the panel on its first press and
 * submits it on the next. Two tests use only the views: the success prompt across activity
 * recreation, and MyRadioGroup keeping one choice across nested rows.
 */
package com.elrarex;

import static com.elrarex.ProductPageTest.find;
import static com.elrarex.ProductPageTest.open;
import static com.elrarex.ProductPageTest.row;
import static com.elrarex.ProductPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.elrarex.fragment.OrderDetailFragment;
import com.elrarex.fragment.OrderPromptFragment;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.utils.SharedPreferencesUtils;
import com.elrarex.views.MyRadioGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Booking a fitting from the product page's order panel (OrderDetailFragment). */
public class BookingTest extends AppTestBase {

	@Before
	public void setUp() {
		ItemDetailActivity.orderPanelOpen = false; // static: a panel left open by an earlier test would carry over
		// The booking test relies on the store list this point gives, with s5 in row 1.
		new SharedPreferencesUtils(app).setPoint(ProductPageTest.NEAR_S1);
	}

	/** The RadioButton under v whose label starts with the given text. */
	static RadioButton radio(View v, String label) {
		// Searches depth-first, so the first match in child order wins. Labels match by prefix.
		if (v instanceof RadioButton && ((RadioButton) v).getText().toString().startsWith(label)) return (RadioButton) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			RadioButton r = radio(((ViewGroup) v).getChildAt(i), label);
			if (r != null) return r;
		}
		return null;
	}

	private View panel(ItemDetailActivity a, String phone) {
		// The first press of the order button opens the panel, which is then found by its fragment
		// type.
		a.findViewById(R.id.order_buy_button).performClick();
		idle();
		View v = find(a, OrderDetailFragment.class).getView();
		((EditText) v.findViewById(R.id.me_phone)).setText(phone);
		return v;
	}

	private JSONObject bookings() throws Exception {
		SharedPreferencesUtils u = new SharedPreferencesUtils(app);
		return call("GET", "UserAction/book", "u_id", u.getUserId(), "token", u.getToken());
	}

	@Test
	public void bookingSendsColourSizeStoreAndPhoneAndShowsTheSuccessPrompt() throws Exception {
		login("ann");
		ItemDetailActivity a = open(this, "p1");
		View v = panel(a, "13800138000");
		radio(v, "白色").performClick();
		radio(v, "浅蓝").performClick();
		radio(v, "M").performClick();
		// After the second colour is picked, the first is no longer checked.
		assertFalse(radio(v, "白色").isChecked());
		assertEquals("颜色：浅蓝", text(v, R.id.order_detial_color));
		AdapterView<?> stores = (AdapterView<?>) v.findViewById(R.id.store_listview);
		// performItemClick takes the row view, its position and its id, here all for row 1.
		stores.performItemClick(row(stores, 1), 1, 1); // the farther store, s5
		assertEquals("地址：杨浦区邯郸路600号2楼", text(v, R.id.order_detial_address));
		// A second press submits the filled panel.
		a.findViewById(R.id.order_buy_button).performClick();
		waitFor(() -> find(a, OrderPromptFragment.class) != null);
		assertEquals("预约成功", text(find(a, OrderPromptFragment.class).getView(), R.id.propmt_title));
		// Joining the five fields into one string checks that the first booking holds exactly what
		// was chosen.
		JSONObject b = bookings().getJSONArray("bookItem").getJSONObject(0);
		assertEquals("p1 浅蓝 M s5 13800138000", b.getString("pID") + " " + b.getString("color") + " "
				+ b.getString("size") + " " + b.getString("storeID") + " " + b.getString("bookPhone"));
	}

	@Test
	public void theSuccessPromptFollowsARecreatedScreen() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		OrderPromptFragment.newInstance(c.get().getSupportFragmentManager(), () -> {});
		c.recreate();
		boolean[] told = { false };
		OrderPromptFragment p = OrderPromptFragment.newInstance(c.get().getSupportFragmentManager(), () -> told[0] = true);
		p.builder.title = "预约成功";
		p.showDialog();
		idle();
		c.recreate(); // while it shows
		// After recreation the shown prompt is found again by its "dialog" tag.
		Fragment q = c.get().getSupportFragmentManager().findFragmentByTag("dialog");
		// The callback given to newInstance has run by the time the recreated prompt is checked.
		assertTrue(told[0]);
		assertEquals("预约成功", text(q.getView(), R.id.propmt_title));
		q.getView().findViewById(R.id.confirm).performClick();
		idle();
		assertFalse(q.isAdded());
	}

	@Test
	public void invalidPhoneOrClosedPanelBooksNothing() throws Exception {
		login("bea");
		ItemDetailActivity a = open(this, "p1");
		radio(panel(a, "12800138000"), "S").performClick();
		a.findViewById(R.id.order_buy_button).performClick();
		idle();
		// The number 12800138000 is refused, so the press shows a prompt instead of booking.
		assertTrue(text(find(a, PromptFragment.class).getView(), R.id.propmt_content).contains("必须填写手机号"));
		// a valid phone, but the panel is closed instead of confirmed (after another page built its panel)
		View v = panel(a, "13800138000");
		new OrderDetailFragment(a.product, (color, size, store, phone, closed) -> {});
		v.findViewById(R.id.dismis).performClick();
		settle();
		// Closing the panel returns the button to its opening label.
		assertEquals("预约试衣", text(a, R.id.order_buy_button));
		// The bookings call still answers 205, with no item, so neither the refused phone nor the
		// closed panel booked anything.
		assertEquals(205, bookings().getInt("status"));
	}

	@Test
	public void radioGroupKeepsOneChoiceAcrossNestedRows() {
		MyRadioGroup g = new MyRadioGroup(app);
		int[] seen = { -1 };
		g.setOnCheckedChangeListener((group, id) -> seen[0] = id);
		RadioButton[] b = new RadioButton[3];
		LinearLayout row1 = new LinearLayout(app), row2 = new LinearLayout(app), outer = new LinearLayout(app);
		for (int i = 0; i < 3; i++) {
			b[i] = new RadioButton(app);
			// Ids 10 to 12 let the listener and the assertions name each button.
			b[i].setId(10 + i);
			(i < 2 ? row1 : row2).addView(b[i]);
		}
		b[1].setChecked(true); // checked before its row joins the group: it is the choice
		g.addView(row1);
		outer.addView(row2);
		g.addView(outer); // two levels down
		assertEquals(11, g.getCheckedRadioButtonId());
		// A click in a different nested row unchecks b[1] and reports id 12 to the listener.
		b[2].performClick();
		assertFalse(b[1].isChecked());
		assertEquals(12, seen[0]);
		b[0].performClick();
		assertFalse(b[2].isChecked());
		assertEquals(10, g.getCheckedRadioButtonId());
	}
}
