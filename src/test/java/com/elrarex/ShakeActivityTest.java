/*
 * Tests ShakeFragment with fake accelerometer readings sent through Robolectric's sensor manager
 * shadow. Each test starts with a registered accelerometer and no ShakePromptFragment instance.
 * open() builds ShakeActivity and waits for the fragment's three sounds, and move() sends the two
 * readings that make up a movement. The tests check that a shake ends in the coupon prompt or the
 * miss message, whichever matches what the server stored. They also check that a weak movement
 * does not count, and that the listener is off while a shake is handled and back on afterwards. A
 * recreated prompt must keep its text, and a logged-out user is sent to login first.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrarex.fragment.ShakeFragment;
import com.elrarex.fragment.ShakePromptFragment;
import com.elrarex.ui.LoginActivity;
import com.elrarex.ui.ShakeActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

public class ShakeActivityTest extends AppTestBase {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void accelerometer() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(sm);
		// The sensor has to exist before any activity is built, or the fragment finds no
		// accelerometer to listen to.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		// ShakePromptFragment keeps its latest instance in a static field: start each test without one.
		Field f = ShakePromptFragment.class.getDeclaredField("dialog");
		f.setAccessible(true);
		f.set(null, null);
	}

	private ShakeFragment open() throws Exception {
		return sounds((ShakeFragment) Robolectric.buildActivity(ShakeActivity.class).setup().get()
				.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	/** Waits for the sounds that a shake plays (a shake before they are loaded would fail). */
	private ShakeFragment sounds(ShakeFragment f) throws Exception {
		Field sounds = ShakeFragment.class.getDeclaredField("soundPoolMap");
		sounds.setAccessible(true);
		// A shake only plays once all three sounds are in the map, so the tests shake only after
		// this wait.
		waitFor(() -> ((Map<?, ?>) sounds.get(f)).size() == 3);
		return f;
	}

	/**
	 * Two accelerometer readings 100 ms apart (the listener times them by the wall clock and drops
	 * a reading within 70 ms of the last one, so the first waits too).
	 */
	private void move(float delta) throws Exception {
		Thread.sleep(100);
		reading(0, 0, 9.8f);
		Thread.sleep(100);
		// The change is delta on every axis, so its size is delta times the square root of 3:
		// about 520 for move(300), far above the threshold.
		reading(delta, delta, 9.8f + delta);
	}

	private void reading(float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(values).build());
	}

	private JSONArray coupons(String uid) throws Exception {
		String token = new com.elrarex.utils.SharedPreferencesUtils(app).getToken();
		// The server's list of the user's coupons, which holds one item after a winning draw and
		// none after a miss.
		return call("GET", "Coupon/" + uid, "token", token).getJSONArray("items");
	}

	@Test
	public void aShakeDrawsAndShowsWhatTheServerAnswered() throws Exception {
		String uid = login("shaker");
		ShakeFragment f = open();
		move(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the shake animation
		View miss = f.getView().findViewById(R.id.msg_layotu);
		// The draw is random, so the wait accepts either outcome: the miss layout shown or a
		// prompt added under the tag "dialog".
		waitFor(() -> miss.getVisibility() == View.VISIBLE || f.getFragmentManager().findFragmentByTag("dialog") != null);
		JSONArray won = coupons(uid);
		Fragment prompt = f.getFragmentManager().findFragmentByTag("dialog");
		// What the server stored decides which outcome the screen must show.
		if (won.length() == 1) {
			JSONObject c = won.getJSONObject(0);
			// The prompt is built from the stored coupon, so facevalue 20 with reachMoney 200
			// reads "20元代金券（满200元可用）".
			assertEquals(c.getInt("facevalue") + "元代金券（满" + c.getInt("reachMoney") + "元可用）",
					((TextView) prompt.getView().findViewById(R.id.propmt_content)).getText().toString());
			assertEquals(View.GONE, miss.getVisibility());
		} else {
			assertEquals(0, won.length());
			assertNull(prompt);
			assertEquals(View.VISIBLE, miss.getVisibility());
			assertFalse(((TextView) miss.findViewById(R.id.msg_text)).getText().toString().isEmpty());
		}
	}

	@Test
	public void thePromptFollowsARecreatedScreen() throws Exception {
		login("turner");
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
		// The first recreate makes the prompt belong to a recreated activity's fragment manager.
		c.recreate();
		boolean[] told = { false };
		// newInstance keeps the instance in the static field cleared in the set-up; the callback
		// records whether it was called.
		ShakePromptFragment p = ShakePromptFragment.newInstance(c.get().getSupportFragmentManager(), () -> told[0] = true);
		p.builder.setDialogContent("20元代金券");
		p.showDialog();
		idle();
		c.recreate(); // while it shows
		// The instance found after recreation is the one restored by the new fragment manager, not
		// p, so the text checked below must have survived the restore.
		Fragment q = c.get().getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(told[0]);
		assertEquals("20元代金券", ((TextView) q.getView().findViewById(R.id.propmt_content)).getText().toString());
		q.getView().findViewById(R.id.confirm).performClick();
		idle();
		// Confirm removes the prompt from its fragment manager.
		assertFalse(q.isAdded());
	}

	@Test
	public void aWeakMovementIsNoShake() throws Exception {
		login("mover");
		ShakeFragment f = open();
		View image = f.getView().findViewById(R.id.shake_iv);
		move(5); // 8.7 in >= 100 ms: below the threshold of 14 in 70 ms
		settle();
		assertNull(image.getAnimation());
		// A movement under the threshold leaves the listener registered, so the next shake still
		// counts.
		assertTrue(sensors.hasListener(f.mShakeListener));
		move(300);
		assertFalse(image.getAnimation() == null);
		// A shake that counts unregisters the listener, so no second shake can start while the
		// first is handled.
		assertFalse(sensors.hasListener(f.mShakeListener));
	}

	@Test
	public void shakesCountAgainAfterLeavingAndAfterARefusedOrFailedShake() throws Exception {
		login("again");
		ActivityController<ShakeActivity> c = Robolectric.buildActivity(ShakeActivity.class).setup();
		ShakeFragment f = sounds((ShakeFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.container));
		// Leaving the screen unregisters the listener and returning registers it again, which the
		// asserts check at each step.
		c.pause().stop();
		assertFalse(sensors.hasListener(f.mShakeListener));
		c.restart().start().resume();
		assertTrue(sensors.hasListener(f.mShakeListener));

		new com.elrarex.utils.SharedPreferencesUtils(app).setToken("stale"); // the server refuses: 318
		for (int i = 0; i < 2; i++) {
			// The first pass gets a refusal for the stale token and the second gets no answer at
			// all; both must give the listener back.
			if (i == 1) server.stop(); // no answer
			move(300);
			assertFalse(sensors.hasListener(f.mShakeListener));
			// The listener only returns after the shake animation, which is why the looper is
			// advanced before the wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			waitFor(() -> sensors.hasListener(f.mShakeListener));
		}
		assertEquals("对不起用户失效，请重新登录", toast());
	}

	@Test
	public void loggedOutTheLoginComesFirst() throws Exception {
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		// Logged out, the activity asks for login with a result and adds no fragment until it gets
		// one.
		android.content.Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(a.getSupportFragmentManager().findFragmentById(R.id.container));
		login("late");
		// Only a RESULT_OK arriving after a real login makes the activity add ShakeFragment.
		shadowOf(a).receiveResult(login, android.app.Activity.RESULT_OK, null);
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShakeFragment);
	}
}
