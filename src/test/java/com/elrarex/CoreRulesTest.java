/*
 * Pins down the app-wide rules the screens use, using Robolectric and the test base's local
 * server. It covers how Constant.InvalidCode maps a status code to a callback type and a toast,
 * and how TimeUtils writes days, dates and distances. It checks what DBManager keeps and reads
 * back for users, favourites, the home feed and bookings, and in which order a
 * JsonHttpResponseHandler hears about a success, an error body or a host that refuses the
 * connection. It also checks how the coupon list is ordered and when its empty label shows. Each
 * test builds its own objects and asserts on what comes back.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrarex.baseurl.Constant;
import com.elrarex.beans.CouponSingleItem;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.beans.ResSingleImageInfo;
import com.elrarex.beans.SingleBookItem;
import com.elrarex.beans.User;
import com.elrarex.beans.UserLikeSingleVO;
import com.elrarex.db.DBManager;
import com.elrarex.fragment.CollectFragment;
import com.elrarex.fragment.MyBookFragment;
import com.elrarex.fragment.SubscribeFragment;
import com.elrarex.fragment.VIPFragment;
import com.elrarex.httpnet.AFHttpClient;
import com.elrarex.httpnet.JsonHttpResponseHandler;
import com.elrarex.httpnet.RequestParams;
import com.elrarex.utils.TimeUtils;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the screens rest on: status ranges, time and distance texts, the local cache, the HTTP callbacks, the coupon order. */
public class CoreRulesTest extends AppTestBase {

	@Test
	public void statusRanges() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Each pair is {status, expected type}. Codes 1 and 299 give 1, the codes from 300 to 399
		// give 9, and 0, 400 and 500 give 0.
		int[][] cases = { {1, 1}, {299, 1}, {300, 9}, {308, 9}, {399, 9}, {0, 0}, {400, 0}, {500, 0} };
		for (int[] c : cases) {
			// A one-slot array lets the lambda write its result. The -1 stays if the callback
			// never runs, which fails the assert.
			int[] got = { -1 };
			new Constant().InvalidCode(c[0], type -> got[0] = type, a);
			assertEquals("status " + c[0], c[1], got[0]);
			// 308 is the one code in the 300 band whose toast text and icon are checked.
			if (c[0] == 308) assertEquals("密码错误", toast());
			// The toast uses its own view, so the icon is read from the message TextView's left
			// compound drawable and compared by the resource id it was loaded from.
			if (c[0] == 308) assertEquals(R.drawable.icon_failed, shadowOf(((TextView) ShadowToast.getLatestToast().getView()
					.findViewById(R.id.message)).getCompoundDrawables()[0]).getCreatedFromResId());
			// Status 0 falls outside both bands and gets the general error toast.
			if (c[0] == 0) assertEquals("对不起系统错误", toast());
		}
	}

	@Test
	public void timeAndDistanceTexts() throws Exception {
		// daysUntil counts whole days and drops the fraction toward zero. For example, 2.5 days
		// ahead gives 2 and 1.5 days back gives -1, where flooring would give -2.
		long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
		assertEquals(2, TimeUtils.daysUntil(now + 2 * day + day / 2));
		assertEquals(-1, TimeUtils.daysUntil(now - day - day / 2));
		// The date is parsed in the default time zone, so one hour later is still the same local
		// date when getTime formats the millis string as yyyy-MM-dd.
		long march5 = new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05").getTime();
		assertEquals("2024-03-05", TimeUtils.getTime(String.valueOf(march5 + 3600000)));
		// Input that is not a number gives an empty string instead of an exception.
		assertEquals("", TimeUtils.getTime("soon"));
		// Below 1000 the value stays in metres with one decimal. From 1000 it switches to km, so
		// 12345 becomes 12.345 and shows as 12.3km.
		assertEquals("999.0m", TimeUtils.getDistance(999));
		assertEquals("1.0km", TimeUtils.getDistance(1000));
		assertEquals("12.3km", TimeUtils.getDistance(12345));
	}

	@Test
	public void theLocalStoreReadsBackWhatItKept() {
		DBManager db = new DBManager(app);
		User u = new User();
		u.setU_id("7");
		u.setU_name("old");
		db.addUser(u);
		u.setU_name("new");
		u.setLevel(3);
		// Adding the same user id again replaces the stored row, so the name and level read back
		// are the second ones.
		db.addUser(u);
		assertEquals("new", db.getUserName("7"));
		assertEquals(3, db.getUserForDB("7").getLevel());
		// An id that was never stored gives null, not an empty User.
		assertNull(db.getUserForDB("8"));

		UserLikeSingleVO liked = new UserLikeSingleVO(), gone = new UserLikeSingleVO();
		liked.setpID("p1");
		liked.setIsValid(true);
		gone.setpID("p2");
		// gone never gets setIsValid, so it reads back as false, and the list order is kept.
		db.addCollect(Arrays.asList(liked, gone), "7");
		List<UserLikeSingleVO> back = db.getCollects("7");
		assertEquals(2, back.size());
		assertTrue(back.get(0).getIsValid());
		assertFalse(back.get(1).getIsValid());
		assertTrue(db.getCollects("8").isEmpty());

		MainViewResJsonObj product = res("r1", "0", "p9"), topic = res("r2", "1", "p9");
		product.setDisTypes(Arrays.asList("a", "b"));
		product.setLiked(true);
		db.addHomeVew(Arrays.asList(product, topic));
		List<MainViewResJsonObj> home = db.getHomeViewDatas();
		// The disTypes list and the liked flag survive the round trip, and the topic's flag stays
		// false.
		assertEquals(Arrays.asList("a", "b"), home.get(0).getDisTypes());
		assertTrue(home.get(0).isLiked());
		assertFalse(home.get(1).isLiked());
		// The product's image was filed under its pid (p9.png) and the topic's under its resId
		// (r2.png).
		assertEquals("p9.png", home.get(0).getImageInfos().get(0).getChildURL());
		assertEquals("r2.png", home.get(1).getImageInfos().get(0).getChildURL());
		// After updating with the topic alone, only one item remains stored.
		db.updataMainViewDatas(Collections.singletonList(topic));
		assertEquals(1, db.getHomeViewDatas().size());
		// a refreshed product (its images kept under its pid) comes back with its one image
		db.updataMainViewDatas(Collections.singletonList(product));
		db.addHomeVew(Collections.singletonList(product));
		// Updating and then adding the same product must not double the image rows kept under its
		// pid.
		assertEquals(1, db.getHomeViewDatas().get(0).getImageInfos().size());
	}

	private static MainViewResJsonObj res(String resId, String type, String pid) {
		MainViewResJsonObj o = new MainViewResJsonObj();
		o.setResID(resId);
		o.setType(type);
		o.setpID(pid);
		ResSingleImageInfo image = new ResSingleImageInfo();
		// A product (type "0") names its image after the pid and every other type after the resId,
		// so the name read back shows which key the image was filed under.
		image.setChildURL(("0".equals(type) ? pid : resId) + ".png");
		o.setImageInfos(Collections.singletonList(image));
		return o;
	}

	@Test
	public void theCacheChangesOnlyForNewIds() {
		DBManager db = new DBManager(app);
		// With nothing cached yet, even an empty list counts as an update.
		assertTrue(db.isUpdateBooksForCarch(new ArrayList<>()));
		db.addBook(Arrays.asList(book("1"), book("2")), "7");
		// A subset of the cached ids is no change, but any id not yet cached, such as 3, is.
		assertFalse(db.isUpdateBooksForCarch(Arrays.asList(book("1"))));
		assertTrue(db.isUpdateBooksForCarch(Arrays.asList(book("1"), book("3"))));
		UserLikeSingleVO liked = new UserLikeSingleVO();
		liked.setpID("1");
		// Favourites follow the same rule against their own table.
		assertTrue(db.isUpdateCollectsForCarch(Arrays.asList(liked)));
		db.addCollect(Arrays.asList(liked), "7");
		assertFalse(db.isUpdateCollectsForCarch(Arrays.asList(liked)));
		// Clearing favourites leaves the two books cached for user 7 untouched.
		db.deleteAllCollect();
		assertEquals(2, db.getBooks("7").size());
	}

	private static SingleBookItem book(String pid) {
		SingleBookItem b = new SingleBookItem();
		b.setpID(pid);
		return b;
	}

	/** Records the callbacks of one request in the order they came. */
	private static class Recorder extends JsonHttpResponseHandler {
		/**
		 * The list is synchronized so the callbacks can add to it while the test thread polls it.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		@Override public void onStart() { calls.add("start"); }
		/**
		 * optInt gives 0 when the body has no status field.
		 */
		@Override public void onSuccess(int code, JSONObject r) { calls.add("success " + code + " " + r.optInt("status")); }
		@Override public void onFailure(Throwable e, String body) { calls.add("failure " + body); }
		@Override public void onFinish() { calls.add("finish"); }
	}

	private List<String> request(String path, boolean post, RequestParams params) throws Exception {
		Recorder r = new Recorder();
		if (post) AFHttpClient.post(path, params, r);
		else AFHttpClient.get(path, params, r);
		// More than one call means the outcome has arrived after onStart. settle() then lets any
		// trailing callback land, so the list returned is complete.
		waitFor(() -> r.calls.size() > 1);
		settle();
		return r.calls;
	}

	@Test
	public void theCallbackFollowsTheAnswer() throws Exception {
		RequestParams p = new RequestParams();
		p.put("contact", "me@example.com");
		p.put("msg", "偏大 & 偏长");
		// A successful POST records start and then success with the body's status, and no finish.
		// The message with its non-ASCII text and "&" reaches the server intact.
		assertEquals(Arrays.asList("start", "success 200 1"), request("Feedback", true, p));
		assertEquals("偏大 & 偏长", server.feedback().get(0).get("msg"));
		// A 404 reaches onFailure with the raw JSON body as text.
		assertEquals(Arrays.asList("start", "failure {\"status\":404}"), request("NoSuchPath", false, null));
		// A non-JSON body also goes to onFailure as plain text.
		assertEquals(Arrays.asList("start", "failure placeholder for a.apk"), request("download/a.apk", false, null));
		int closed;
		// Binding port 0 picks a free port. Closing it at once leaves a port where connections are
		// very likely refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// The client's base URL is pointed at the closed port through this property.
		System.setProperty("elrarex.base_url", "http://127.0.0.1:" + closed + "/");
		// A refused connection gives only start and finish, with neither success nor failure.
		assertEquals(Arrays.asList("start", "finish"), request("Feedback", false, p));
	}

	@Test
	public void couponsListUnusedFirstThenExpiredThenUsed() throws Exception {
		// Ids 1 to 4 have statuses 2, 0, 1 and 0.
		JSONObject answer = new JSONObject("{\"status\":1,\"items\":["
				+ "{\"id\":1,\"status\":2},{\"id\":2,\"status\":0},{\"id\":3,\"status\":1},{\"id\":4,\"status\":0}]}");
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(a);
		frame.setId(R.id.content_frame);
		a.setContentView(frame);
		VIPFragment f = new VIPFragment(answer);
		a.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, f).commit();
		idle();
		// The second pass checks the list again after again() has rebuilt the fragment's view.
		for (int n = 0; n < 2; n++) {
			ListView list = (ListView) f.getView().findViewById(R.id.me_vip_lv);
			int[] ids = new int[list.getAdapter().getCount()];
			for (int i = 0; i < ids.length; i++) ids[i] = ((CouponSingleItem) list.getAdapter().getItem(i)).getId();
			// Status 0 comes first in arrival order (2 then 4), then status 1 (3), then status 2
			// (1).
			assertEquals("[2, 4, 3, 1]", Arrays.toString(ids));
			HubTest.again(a, R.id.content_frame); // the view made again shows the same list
		}
		// no coupons, or an answer without its list, here or in the other lists: the empty label shows
		JSONObject none = new JSONObject("{\"status\":1}");
		// Each case must show the empty label: a 205 answer with an empty list, and answers with
		// no items key for every list fragment.
		for (Fragment e : new Fragment[] { new VIPFragment(new JSONObject("{\"status\":205,\"items\":[]}")),
				new VIPFragment(none), new SubscribeFragment(none), new MyBookFragment(none), new CollectFragment(none) }) {
			a.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, e).commit();
			idle();
			assertTrue(e.getView().findViewById(R.id.empy).isShown());
		}
		new CollectFragment((JSONObject) null); // it keeps the answer in a static field
	}
}
