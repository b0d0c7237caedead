/*
 * Runs MeActivity against the test server. loggedIn() logs in through the base class and adds the
 * matching DBManager row, which is the state a real login leaves. Tests then check which layout
 * shows, and that a phone edit reaches both the server and the local row. Logout must leave "$" as
 * id and token, each link must open its screen, and the update check answers versions below, at
 * and above the server's newest. serverPhone() reads the stored phone back by calling User/login
 * directly.
 */
package com.elrarex;

import static org.apache.commons.codec.digest.DigestUtils.md5Hex;
import static org.apache.commons.codec.digest.DigestUtils.sha1Hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrarex.beans.User;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.ui.AboutActivity;
import com.elrarex.ui.FeedbackActivity;
import com.elrarex.ui.LoginActivity;
import com.elrarex.ui.MeActivity;
import com.elrarex.ui.NumberActivity;
import com.elrarex.ui.RegisterActivity;
import com.elrarex.ui.WebActivity;
import com.elrarex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The personal center: its two states, the phone, logout, its links and the update check. */
public class MeTest extends AppTestBase {
	/**
	 * The account every login here uses, and the name the logged-in layout shows.
	 */
	private static final String NAME = "me@mail.com";

	private MeActivity open() {
		return Robolectric.buildActivity(MeActivity.class).setup().get();
	}

	/** The state a login leaves: the server's id and token in preferences and the local row. */
	private String loggedIn() throws Exception {
		String id = login(NAME);
		// The token is read after login(), so the row holds the one that login stored.
		new DBManager(app).addUser(new User().getDefutUser(NAME, new SharedPreferencesUtils(app).getToken(), id));
		return id;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Idles first so the click's work runs on the main looper; gives the next started class name,
	 * or null when the tap started nothing.
	 */
	private String tap(MeActivity a, int id) {
		a.findViewById(id).performClick();
		idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void loggedOutOffersLoginAndShowsTheUserAfterIt() throws Exception {
		MeActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.me_login_befor).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.me_login_after).getVisibility());
		// Merely opening the screen logged out already sets result code 1000.
		assertEquals(1000, shadowOf(a).getResultCode());
		a.findViewById(R.id.me_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		a.findViewById(R.id.me_login).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

		// Logging in behind the open screen changes nothing shown; only the login result delivered
		// below makes it reload the user.
		String id = loggedIn();
		// Set before the result arrives, so the reloaded layout shows this city.
		new SharedPreferencesUtils(app).setCity("上海");
		shadowOf(a).receiveResult(toLogin.intent, 100, null);
		assertEquals(View.GONE, a.findViewById(R.id.me_login_befor).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.me_login_after).getVisibility());
		assertEquals(NAME, text(a.findViewById(R.id.username)));
		assertEquals(id, text(a.findViewById(R.id.me_userid)));
		assertEquals("上海", text(a.findViewById(R.id.me_city)));
	}

	private String serverPhone() throws Exception {
		// Builds the login hash the same way EncodePwd does, with timestamp 7; a null phone field
		// means none is stored.
		JSONObject r = call("GET", "User/login", "UName", NAME, "pwd", sha1Hex(md5Hex("secret1") + "_7"), "timestamp", "7");
		return r.isNull("phone") ? null : r.getString("phone");
	}

	@Test
	public void editingThePhoneUpdatesTheServerAndTheLocalRow() throws Exception {
		String id = loggedIn();
		MeActivity a = open();
		EditText phone = a.findViewById(R.id.me_phone);
		a.findViewById(R.id.phone_bt).performClick();
		assertTrue(phone.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_bt_done).getVisibility());
		// Ten digits, one short, so the format check rejects it: the toast shows, the field is
		// cleared and the server keeps no phone.
		phone.setText("1391234567");
		a.findViewById(R.id.phone_bt_done).performClick();
		// Lets any request the tap started finish before the server is read.
		settle();
		assertEquals("请输入手机号的正确格式", toast());
		assertEquals("", phone.getText().toString());
		assertNull(serverPhone());

		a.findViewById(R.id.phone_bt).performClick();
		phone.setText("13912345678");
		a.findViewById(R.id.phone_bt_done).performClick();
		// The update runs in the background, so the success toast is waited for before reading the
		// field and both stores.
		waitFor(() -> "手机号修改成功".equals(toast()));
		assertFalse(phone.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_bt).getVisibility());
		assertEquals("13912345678", phone.getText().toString());
		assertEquals("13912345678", serverPhone());
		assertEquals("13912345678", new DBManager(app).getUserForDB(id).getPhone());
	}

	@Test
	public void thePhoneIsEditedWithoutALocalRow() throws Exception {
		// Only login(), with no DBManager row, so the edit must still reach the server when the
		// local user is missing.
		login(NAME);
		MeActivity a = open();
		EditText phone = a.findViewById(R.id.me_phone);
		phone.setText("1391234567");
		a.findViewById(R.id.phone_bt_done).performClick();
		assertEquals("", phone.getText().toString());
		phone.setText("13912345678");
		a.findViewById(R.id.phone_bt_done).performClick();
		waitFor(() -> "13912345678".equals(serverPhone()));
		// Lets the remaining work end here instead of after the test.
		settle();
	}

	@Test
	public void anAnswerAfterTheScreenIsRecreatedIsDropped() throws Exception {
		loggedIn();
		ActivityController<MeActivity> c = Robolectric.buildActivity(MeActivity.class).setup();
		((EditText) c.get().findViewById(R.id.me_phone)).setText("13912345678");
		// The lock holds the update's answer until recreate() has replaced the screen, so the
		// answer reaches the old instance.
		synchronized (serverLock()) {
			c.get().findViewById(R.id.phone_bt_done).performClick();
			c.recreate();
		}
		waitFor(() -> "13912345678".equals(serverPhone()));
		settle();
		// The recreated screen must stay open after the late answer.
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void logoutForgetsTheUserAndStaysOpen() throws Exception {
		String id = loggedIn();
		MeActivity a = open();
		a.findViewById(R.id.logout).performClick();
		idle();
		assertEquals("退出成功！", toast());
		SharedPreferencesUtils utils = new SharedPreferencesUtils(app);
		// Logout writes "$" to both fields and removes the local row, but leaves the screen open
		// in its logged-out layout.
		assertEquals("$", utils.getUserId());
		assertEquals("$", utils.getToken());
		assertNull(new DBManager(app).getUserForDB(id));
		assertEquals(View.VISIBLE, a.findViewById(R.id.me_login_befor).getVisibility());
		assertFalse(a.isFinishing());
		// A second logout with nobody logged in only shows the toast.
		a.findViewById(R.id.logout).performClick();
		assertEquals("请先登录", toast());
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		MeActivity a = open();
		assertEquals(FeedbackActivity.class.getName(), tap(a, R.id.me_feedback_layout));
		assertEquals(AboutActivity.class.getName(), tap(a, R.id.me_about_layout));
		assertEquals(NumberActivity.class.getName(), tap(a, R.id.me_code_layout));
		a.findViewById(R.id.me_help_layout).performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("帮助", help.getStringExtra("title"));
		// Only the path end is checked, since the base depends on the server's address.
		assertTrue(help.getStringExtra("url").endsWith("/help.jsp"));
	}

	private MeActivity checkUpdateAs(String version) {
		// The version is set in the shadow package manager before the screen opens, so the check
		// compares this name.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
		MeActivity a = open();
		a.findViewById(R.id.me_updata_layout).performClick();
		return a;
	}

	private View prompt(MeActivity a) throws Exception {
		// The prompt is found by the tag "dialog" once the server has answered.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		return a.getSupportFragmentManager().findFragmentByTag("dialog").getView();
	}

	@Test
	public void anOlderVersionIsOfferedTheUpdate() throws Exception {
		// Fetches the newest version's record, whose desc and downloadUrl the prompt must show and
		// open.
		JSONObject newest = call("GET", "UserInit", "version", "1.1");
		MeActivity a = checkUpdateAs("1.1");
		View p = prompt(a);
		assertEquals("更新提示", text(p.findViewById(R.id.propmt_title)));
		assertEquals(newest.getString("desc"), text(p.findViewById(R.id.propmt_content)));
		assertEquals("稍后再说", text(p.findViewById(R.id.cancel)));
		p.findViewById(R.id.confirm).performClick();
		idle();
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(newest.getString("downloadUrl"), download.getDataString());
		// Confirm opens downloadUrl with ACTION_VIEW and removes the prompt.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));

		// below the oldest supported version the update is forced: no "later"
		assertEquals(View.GONE, prompt(checkUpdateAs("0.9")).findViewById(R.id.cancel).getVisibility());
	}

	@Test
	public void theNewestVersionIsToldItIsLatest() throws Exception {
		// 1.2 is treated as the newest, so only the toast shows and no PromptFragment is added.
		MeActivity a = checkUpdateAs("1.2");
		waitFor(() -> "您已是最新版本".equals(toast()));
		settle();
		List<Fragment> all = a.getSupportFragmentManager().getFragments();
		// A null fragment list counts as no fragments.
		for (Fragment f : all == null ? new ArrayList<Fragment>() : all) assertFalse(f instanceof PromptFragment);
	}
}
