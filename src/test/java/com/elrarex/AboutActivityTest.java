/*
 * Checks that the about screen shows the installed package's version name and that tapping the
 * help row starts IndicatorActivity.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.elrarex.ui.AboutActivity;
import com.elrarex.ui.IndicatorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestBase {

	@Test
	public void showsTheVersionAndTheHelpRowOpensTheGuide() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// Stops the next comparison from passing trivially with an empty version on both sides.
		assertFalse(version.isEmpty());
		assertEquals(version, ((TextView) a.findViewById(R.id.version_number)).getText().toString());
		a.findViewById(R.id.help).performClick();
		assertEquals(IndicatorActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
