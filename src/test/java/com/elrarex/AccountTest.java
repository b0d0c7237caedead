/*
 * Drives the login and register screens against the stub server and checks the outcome in three
 * places: the status text or result code on screen, the server as seen through direct calls, and
 * what the app stored in its preferences and local database. register and serverLogin reach the
 * server directly, without the screens. Tests use them to set up an existing account or to confirm
 * what a screen sent.
 */
package com.elrarex;

import static org.apache.commons.codec.digest.DigestUtils.md5Hex;
import static org.apache.commons.codec.digest.DigestUtils.sha1Hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.ui.LoginActivity;
import com.elrarex.ui.RegisterActivity;
import com.elrarex.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Registering and logging in: the server's answer, the preferences and the local user row. */
public class AccountTest extends AppTestBase {

	private String register(String name) throws Exception {
		// Sends the password as its MD5 hex and returns the new user's id from the answer.
		return call("POST", "User/register", "UName", name, "pwd", md5Hex("secret1")).getString("u_id");
	}

	/** Fills the form's fields (name, password, repeated password) and taps the button. */
	private <T extends Activity> T submit(Class<T> type, String... fields) {
		T a = Robolectric.buildActivity(type).setup().get();
		// Fields fill these ids by position: a login form gives two values, a register form three.
		int[] ids = { R.id.login_name_et, R.id.et, R.id.et2 };
		for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(ids[i])).setText(fields[i]);
		a.findViewById(R.id.login_bt).performClick();
		// Idling after the tap lets form checks that run on the main thread show their status
		// before the test reads it.
		idle();
		return a;
	}

	private String status(Activity a) {
		return ((TextView) a.findViewById(R.id.status_msg)).getText().toString();
	}

	private String shownStatus(Activity a, String expected) throws Exception {
		// Server answers arrive later, so the status is polled until it equals the expected text.
		// Returning it keeps the assertion readable.
		waitFor(() -> expected.equals(status(a)));
		return status(a);
	}

	private JSONObject serverLogin(String name, String pwd) throws Exception {
		// The password goes as sha1Hex(md5Hex(pwd) + "_" + timestamp) with a fixed timestamp of
		// 42. For "secret1" the hash input is its MD5 hex followed by "_42".
		return call("GET", "User/login", "UName", name, "pwd", sha1Hex(md5Hex(pwd) + "_42"), "timestamp", "42");
	}

	@Test
	public void registerStoresTheNewUserLocallyAndOnTheServer() throws Exception {
		RegisterActivity a = submit(RegisterActivity.class, "13812345678", "secret1", "secret1");
		// The screen finishes only after the server answers, so the test waits for that before
		// reading the result code.
		waitFor(a::isFinishing);
		assertEquals(100, shadowOf(a).getResultCode());
		SharedPreferencesUtils utils = new SharedPreferencesUtils(app);
		JSONObject login = serverLogin("13812345678", "secret1");
		assertEquals(1, login.getInt("status"));
		assertEquals(login.getString("u_id"), utils.getUserId());
		assertEquals("13812345678", login.getString("phone"));
		// the stored token is the one the server gave: it passes a user action
		assertEquals(205, call("GET", "UserAction/favourites", "u_id", utils.getUserId(), "token", utils.getToken()).getInt("status"));
		User row = new DBManager(app).getUserForDB(utils.getUserId());
		assertEquals("13812345678", row.getU_name());
		assertEquals("13812345678", row.getPhone());
		assertEquals(utils.getToken(), row.getToken());
	}

	@Test
	public void registerRefusesATakenName() throws Exception {
		register("taken@mail.com");
		RegisterActivity a = submit(RegisterActivity.class, "taken@mail.com", "secret2", "secret2");
		assertEquals("用户名已经存在！", shownStatus(a, "用户名已经存在！"));
		// The refused screen stays open, and the stored user id keeps its default "$".
		assertFalse(a.isFinishing());
		assertEquals("$", new SharedPreferencesUtils(app).getUserId());
		// The taken account still answers the second password with 308, so the refused attempt
		// left it unchanged on the server.
		assertEquals(308, serverLogin("taken@mail.com", "secret2").getInt("status"));
	}

	@Test
	public void registerChecksTheFormBeforeSending() throws Exception {
		// Each of these cases is stopped on the device: a name that is neither a phone nor a mail
		// address, a ten-digit number, a five-character password and repeats that differ.
		assertEquals("手机或邮箱格式不正确", status(submit(RegisterActivity.class, "new user", "secret1", "secret1")));
		assertEquals("手机或邮箱格式不正确", status(submit(RegisterActivity.class, "1381234567", "secret1", "secret1")));
		assertEquals("密码格式不对，请输入6-12位密码", status(submit(RegisterActivity.class, "new@mail.com", "12345", "12345")));
		assertEquals("两次密码不匹配", status(submit(RegisterActivity.class, "new@mail.com", "secret1", "secret2")));
		// a password is case-sensitive, so a repeat that differs in case does not match
		assertEquals("两次密码不匹配", status(submit(RegisterActivity.class, "new@mail.com", "secret1", "SECRET1")));
		settle();
		assertEquals(301, serverLogin("new@mail.com", "secret1").getInt("status"));
	}

	@Test
	public void loginStoresTheUserLocally() throws Exception {
		String id = register("shopper@mail.com");
		LoginActivity a = submit(LoginActivity.class, "shopper@mail.com", "secret1");
		waitFor(a::isFinishing);
		assertEquals(100, shadowOf(a).getResultCode());
		SharedPreferencesUtils utils = new SharedPreferencesUtils(app);
		assertEquals(id, utils.getUserId());
		// A user action on the server accepts the stored token, so it is the token the login
		// issued.
		assertEquals(205, call("GET", "UserAction/favourites", "u_id", id, "token", utils.getToken()).getInt("status"));
		User row = new DBManager(app).getUserForDB(id);
		assertEquals("shopper@mail.com", row.getU_name());
		assertEquals(utils.getToken(), row.getToken());
	}

	@Test
	public void loginNamesWhatWentWrong() throws Exception {
		register("shopper@mail.com");
		assertEquals("没有此用户名!", shownStatus(submit(LoginActivity.class, "nobody@mail.com", "secret1"), "没有此用户名!"));
		assertEquals("密码错误!", shownStatus(submit(LoginActivity.class, "shopper@mail.com", "secret9"), "密码错误!"));
		assertEquals("邮箱或手机格式不正确", status(submit(LoginActivity.class, "shopper", "secret1")));
		assertEquals("密码格式不对，请输入6-12位密码", status(submit(LoginActivity.class, "shopper@mail.com", "1234567890123")));
		settle();
		assertEquals("$", new SharedPreferencesUtils(app).getUserId());
	}

	@Test
	public void forgotPasswordShowsThePrompt() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.forgot_pwd).performClick();
		idle();
		// The prompt is found by type among the activity's fragments, and the loop keeps the last
		// match.
		PromptFragment prompt = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof PromptFragment) prompt = (PromptFragment) f;
		View v = prompt.getView();
		assertEquals("忘记密码", ((TextView) v.findViewById(R.id.propmt_title)).getText().toString());
		assertTrue(((TextView) v.findViewById(R.id.propmt_content)).getText().toString().contains("反馈意见"));
		// The forgot-password prompt offers only the confirm button.
		assertEquals(View.GONE, v.findViewById(R.id.cancel).getVisibility());
		v.findViewById(R.id.confirm).performClick();
		idle();
		// Confirming removes the prompt from the activity.
		assertFalse(prompt.isAdded());
	}
}
