/*
 * Drives LaunchActivity from start to the screen it opens next, against the test server. launch()
 * sets a location with setFix, runs the splash through setup, waits for the activity it starts and
 * checks that the splash finishes itself. The first run leads to IndicatorActivity and stores a
 * session id and the point. Later runs, marked by setFirstInto(false), lead to MainActivity. A
 * splash destroyed before the server answers starts nothing.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrarex.ui.IndicatorActivity;
import com.elrarex.ui.LaunchActivity;
import com.elrarex.ui.MainActivity;
import com.elrarex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

	private Intent launch() throws Exception {
		setFix(39.91, 116.40);
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent next = waitForStarted(c.get());
		assertTrue(c.get().isFinishing());
		return next;
	}

	@Test
	public void firstRunOpensTheGuideWithTheSessionStored() throws Exception {
		Intent next = launch();
		assertEquals(IndicatorActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferencesUtils utils = new SharedPreferencesUtils(app);
		assertFalse(utils.getSessionid().isEmpty());
		// The point is stored as "lat,lng"; the 116.40 passed in comes back as 116.4, the double's
		// shortest text.
		assertEquals("39.91,116.4", utils.getPoint());
	}

	@Test
	public void anAnswerAfterTheSplashIsLeftIsDropped() throws Exception {
		setFix(39.91, 116.40);
		ActivityController<LaunchActivity> c;
		// Holding serverLock() keeps the answer back until the splash is finished and destroyed,
		// so the answer arrives for a dead activity.
		synchronized (serverLock()) {
			c = Robolectric.buildActivity(LaunchActivity.class).setup();
			c.get().finish();
			c.pause().stop().destroy();
		}
		settle();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void laterRunsOpenTheMainScreen() throws Exception {
		// Stored before the splash is built, so this launch is read as a later run.
		new SharedPreferencesUtils(app).setFirstInto(false);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
