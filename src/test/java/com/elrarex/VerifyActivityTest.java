/*
 * Tests phone binding in VerifyActivity. The user must already be in the local database, because a
 * successful bind writes the phone there. The test server keeps the code it texted to each phone,
 * and the test reads it with bindCode. A wrong code must change nothing, and the right code must
 * open MeActivity. An answer that arrives after the screen is destroyed must start no screen.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.ui.MeActivity;
import com.elrarex.ui.VerifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VerifyActivityTest extends AppTestBase {

	@Test
	public void bindsThePhoneWithTheCodeFromTheSmsOnly() throws Exception {
		User u = new User();
		u.setU_id(login("binder"));
		u.setU_name("binder");
		DBManager db = new DBManager(app);
		// The bind writes the phone into this local user row, and the asserts below read it back.
		db.addUser(u);
		VerifyActivity a = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		String phone = "13800138000";
		((EditText) a.findViewById(R.id.verify_phone_dt)).setText(phone);
		a.findViewById(R.id.get_verify_number_bt).performClick();
		// The code is sent asynchronously, so the test waits until the server has recorded one for
		// this phone.
		waitFor(() -> server.bindCode(phone) != null);
		String code = server.bindCode(phone);

		// Changes only the sixth digit, by one modulo 10, so a code ending in 9 becomes one ending
		// in 0; this needs a code of at least six digits.
		String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
		((EditText) a.findViewById(R.id.verify_number_dt)).setText(wrong);
		a.findViewById(R.id.verify_go_bt).performClick();
		settle();
		// A wrong code starts no screen, keeps the activity open and stores no phone.
		assertNull(nextStarted());
		assertFalse(a.isFinishing());
		assertNull(db.getUserForDB(u.getU_id()).getPhone());

		((EditText) a.findViewById(R.id.verify_number_dt)).setText(code);
		a.findViewById(R.id.verify_go_bt).performClick();
		// The right code opens MeActivity, finishes this screen and stores the phone on the user.
		assertEquals(MeActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(phone, db.getUserForDB(u.getU_id()).getPhone());
	}

	@Test
	public void anAnswerAfterTheScreenIsLeftIsDropped() throws Exception {
		User u = new User();
		u.setU_id(login("leaver"));
		u.setU_name("leaver");
		new DBManager(app).addUser(u);
		ActivityController<VerifyActivity> c = Robolectric.buildActivity(VerifyActivity.class).setup();
		VerifyActivity a = c.get();
		String phone = "13800138001";
		((EditText) a.findViewById(R.id.verify_phone_dt)).setText(phone);
		a.findViewById(R.id.get_verify_number_bt).performClick();
		waitFor(() -> server.bindCode(phone) != null);
		((EditText) a.findViewById(R.id.verify_number_dt)).setText(server.bindCode(phone));
		// While the test holds serverLock(), the click, the finish and the destroy all happen
		// before the answer can arrive; settle() then lets the late answer be handled.
		synchronized (serverLock()) {
			a.findViewById(R.id.verify_go_bt).performClick();
			a.finish();
			c.pause().stop().destroy();
		}
		settle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
