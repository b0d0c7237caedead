/*
 * Checks where the guide pager leads. tapLastPage opens IndicatorActivity with the given intent,
 * jumps the pager to its last page and clicks the first Button found among the pager's views. The
 * tests then read the first-run flag, the next started activity and whether the guide is
 * finishing.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elrarex.ui.IndicatorActivity;
import com.elrarex.ui.MainActivity;
import com.elrarex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends AppTestBase {

	/** Pages to the guide's last page and taps its button. */
	private IndicatorActivity tapLastPage(Intent start) {
		IndicatorActivity a = Robolectric.buildActivity(IndicatorActivity.class, start).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.indicator_pager);
		// Passing false skips the smooth scroll, so the last page is set at once.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idle();
		findButton(pager).performClick();
		idle();
		return a;
	}

	/**
	 * Searches depth-first in child order and returns the first Button found, or null if there is
	 * none.
	 */
	static Button findButton(View v) {
		if (v instanceof Button) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i));
				if (b != null) return b;
			}
		return null;
	}

	@Test
	public void firstRunEndsOnTheMainScreenWithTheUpdate() {
		String update = "{\"status\":1,\"hasNewVersion\":1,\"downloadUrl\":\"x\"}";
		// The update extra must reach MainActivity unchanged.
		IndicatorActivity a = tapLastPage(new Intent(app, IndicatorActivity.class).putExtra("update", update));
		assertFalse(new SharedPreferencesUtils(app).getFirstInto());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(update, next.getStringExtra("update"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void fromAboutItOnlyCloses() {
		// With the first-run flag already false, the final tap only finishes the guide and starts
		// nothing.
		new SharedPreferencesUtils(app).setFirstInto(false);
		IndicatorActivity a = tapLastPage(new Intent(app, IndicatorActivity.class));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
		assertFalse(new SharedPreferencesUtils(app).getFirstInto());
	}
}
