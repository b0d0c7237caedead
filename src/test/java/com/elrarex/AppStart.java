/*
 * Runs the app from LaunchActivity twice at a fixed location: once as a first run, then after the
 * first-run flag is cleared. Each time it prints every visible text. launch builds LaunchActivity,
 * waits for the intent it starts, builds that activity from the same intent and dumps both
 * screens.
 */
package com.elrarex;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrarex.ui.LaunchActivity;
import com.elrarex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command, not one of the tests: starts the stub shop server and the app's
 * LaunchActivity under Robolectric and prints each screen the app reaches with the texts it shows.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("shop server at " + server.baseUrl());
		// The fix is set before either launch, so screens that read the last known location find
		// one.
		setFix(39.91, 116.40);
		System.out.println("-- first run");
		launch();
		new SharedPreferencesUtils(app).setFirstInto(false);
		System.out.println("-- first-run flag cleared");
		launch();
	}

	private void launch() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		show(launch);
		Intent next = waitForStarted(launch);
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Lets the next screen's server requests answer before its texts are collected.
		settle();
		show(screen);
	}

	private void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("screen " + activity.getClass().getSimpleName() + ":" + texts);
	}

	private void collect(View view, StringBuilder texts) {
		// A view that isn't visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
