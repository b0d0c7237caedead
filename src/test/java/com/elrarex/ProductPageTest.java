/*
 * Tests ItemDetailActivity and its DetailViewFragment against the test server, plus the like
 * toggle on the home feed. open() builds the page for a product id and waits until the product has
 * loaded and its title view exists. row() builds a list row through the unwrapped adapter, find()
 * picks a fragment by class, and favourites() reads the user's liked product ids from the server.
 * Before each test the CollectUtils singleton is reset and the stored point set near s1, which
 * decides the stores the page lists. Two tests hand DetailViewFragment a SingleProduct edited from
 * the server's JSON to reach cases the data lacks.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.WrapperListAdapter;

import com.elrarex.adapter.PublicAdapter;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.beans.SingleProduct;
import com.elrarex.fragment.CouponDialogFragment;
import com.elrarex.fragment.DetailViewFragment;
import com.elrarex.fragment.DiscountForStoresFragment;
import com.elrarex.fragment.ImageViewer;
import com.elrarex.fragment.PromptFragment;
import com.elrarex.fragment.PublicDialog;
import com.elrarex.fragment.RefreachFragment;
import com.elrarex.ui.BrandSeachActivity;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.ui.LoginActivity;
import com.elrarex.ui.MainActivity;
import com.elrarex.ui.SvipActivity;
import com.elrarex.ui.WebActivity;
import com.elrarex.utils.CollectUtils;
import com.elrarex.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** The product page (ItemDetailActivity with DetailViewFragment), liking, coupons and its links. */
public class ProductPageTest extends AppTestBase {
	/** A point in Shanghai a few hundred metres from store s1, about 9 km from s5. */
	static final String NEAR_S1 = "31.2317,121.4726";

	@Before
	public void freshSingleton() throws Exception {
		// CollectUtils keeps the first context it was given in a static: a new test has a new app.
		Field f = CollectUtils.class.getDeclaredField("utils");
		// Clears the private static "utils" through reflection, so CollectUtils is built again
		// with this test's app and not an earlier test's.
		f.setAccessible(true);
		f.set(null, null);
		// Stored before any page opens, because the page sends the stored point with its request.
		new SharedPreferencesUtils(app).setPoint(NEAR_S1);
	}

	/**
	 * Static and given the test instance, so other test classes can open a page the same way.
	 */
	static ItemDetailActivity open(AppTestBase t, String pid) throws Exception {
		Intent i = new Intent(t.app, ItemDetailActivity.class).putExtra("pid", pid);
		ItemDetailActivity a = Robolectric.buildActivity(ItemDetailActivity.class, i).setup().get();
		t.waitFor(() -> a.product != null && a.findViewById(R.id.title) != null);
		return a;
	}

	/** Row pos of a list as its adapter builds it (the row the user taps). */
	static View row(View list, int pos) {
		Adapter ad = ((AdapterView<?>) list).getAdapter();
		// A ListView with header or footer views wraps its adapter, which would shift positions;
		// unwrapping makes pos count data rows only.
		if (ad instanceof WrapperListAdapter) ad = ((WrapperListAdapter) ad).getWrappedAdapter();
		// A row built without a convertView each call reflects the adapter's current data.
		return ad.getView(pos, null, (ViewGroup) list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@SuppressWarnings("unchecked")
	static <T> T find(FragmentActivity a, Class<T> c) {
		// Returns the first fragment of the class, or null when there is none.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (c.isInstance(f)) return (T) f;
		return null;
	}

	private String favourites(String uid) throws Exception {
		JSONArray a = call("GET", "UserAction/favourites", "u_id", uid, "token",
				new SharedPreferencesUtils(app).getToken()).getJSONArray("_userLikeSingleVO");
		StringBuilder sb = new StringBuilder();
		// Ids are joined by spaces and trimmed, so no likes give "" and one like gives "p1".
		for (int i = 0; i < a.length(); i++) sb.append(a.getJSONObject(i).getString("pID")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void pageShowsTheProductNearestStoreFirstDiscountsAndRecommendations() throws Exception {
		ItemDetailActivity a = open(this, "p1");
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_buy).getVisibility());
		assertEquals("亚麻立领衬衫", text(a, R.id.title));
		// Prices show "¥" with the double's text, so 299 appears as 299.0.
		assertEquals("¥299.0", text(a, R.id.price));
		assertEquals("吊牌价：¥399.0", text(a, R.id.ori_price));
		assertEquals("可选颜色：白色 , 浅蓝", text(a, R.id.colors));
		assertTrue(text(a, R.id.kucun).endsWith("：8"));
		// the stored point went to the server: s1 is nearest, s5 (9 km off) is the one other store
		assertEquals("素锦 南京西路店", text(a, R.id.store_title));
		// The nearest store's distance is metres with one decimal, for example "412.3m"; the
		// farther store is given in km.
		assertTrue(text(a, R.id.store_juli).matches("\\d+\\.\\dm"));
		View more = a.findViewById(R.id.more_store_list);
		assertEquals(1, ((AdapterView<?>) more).getAdapter().getCount());
		assertEquals("多品牌 五角场店", text(row(more, 0), R.id.store_title));
		assertTrue(text(row(more, 0), R.id.store_juli).endsWith("km"));
		// The nearest store plus the one in the list below: 1 + 1 = 2.
		assertEquals("附近共有2家店铺", text(a, R.id.detail_brand_kucun));
		// discount rows: SVIP rate, the promotion, then one row for the brand's two coupons
		View vip = a.findViewById(R.id.vip_list);
		assertEquals(3, ((AdapterView<?>) vip).getAdapter().getCount());
		assertEquals("8.5", text(row(vip, 0), R.id.favorable_oprice2));
		assertEquals("全场满300减50", text(row(vip, 1), R.id.favorable_tp2));
		assertEquals("20元券", text(row(vip, 2), R.id.favorable_oprice2));
		assertEquals("50元券", text(row(vip, 2), R.id.favorable_jian2));
		View rec = a.findViewById(R.id.recommend);
		assertEquals(2, ((AdapterView<?>) rec).getAdapter().getCount());
		assertEquals("羊毛开衫", text(row(rec, 0), R.id.recommend_title));
		assertEquals("¥599.0", text(row(rec, 0), R.id.recommend_price));
	}

	@Test
	public void theLoadingLayerCoversThePageUntilDismissed() throws Exception {
		ItemDetailActivity a = open(this, "p1");
		PublicDialog d = PublicDialog.newInstance(a.getSupportFragmentManager());
		// showDialog and dismis each need idle() for their fragment transactions to run.
		d.showDialog();
		idle();
		assertTrue(d.isResumed());
		d.dismis();
		idle();
		assertFalse(d.isAdded());
	}

	@Test
	public void unknownProductShowsTheRetryView() throws Exception {
		Intent i = new Intent(app, ItemDetailActivity.class).putExtra("pid", "p99");
		ItemDetailActivity a = Robolectric.buildActivity(ItemDetailActivity.class, i).setup().get();
		// An unknown id gets the retry fragment and a toast, and leaves product null with the buy
		// bar hidden.
		waitFor(() -> find(a, RefreachFragment.class) != null);
		assertEquals("对不起商品已下架或没有此类商品", toast());
		assertTrue(a.product == null);
		assertEquals(View.GONE, a.findViewById(R.id.order_buy).getVisibility());
	}

	@Test
	public void homeFeedAndPageToggleTheServersFavourites() throws Exception {
		String uid = login("lin");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = m.findViewById(R.id.home_list_lv);
		waitFor(() -> ((AdapterView<?>) list).getAdapter() != null);
		// The feed's adapter is wrapped, so the PublicAdapter is unwrapped to find p1's position
		// by pID.
		PublicAdapter ad = (PublicAdapter) ((WrapperListAdapter) ((AdapterView<?>) list).getAdapter()).getWrappedAdapter();
		int pos = 0;
		while (!"p1".equals(((MainViewResJsonObj) ad.getItem(pos)).getpID())) pos++;
		ToggleButton collect = (ToggleButton) row(list, pos).findViewById(R.id.collect_home);
		collect.performClick();
		// The request runs in the background; the first click adds p1, the second removes it.
		waitFor(() -> favourites(uid).equals("p1"));
		collect.performClick();
		waitFor(() -> favourites(uid).isEmpty());

		// the page shows the server's flag and its toggle changes it the same way
		call("POST", "UserAction/favourites", "u_id", uid, "token", new SharedPreferencesUtils(app).getToken(), "pID", "p2");
		ItemDetailActivity a = open(this, "p2");
		ToggleButton like = (ToggleButton) a.findViewById(R.id.like);
		assertTrue(like.isChecked());
		like.performClick();
		waitFor(() -> favourites(uid).isEmpty());
		like.performClick();
		waitFor(() -> favourites(uid).equals("p2"));
	}

	@Test
	public void likingLoggedOutOpensLoginInstead() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = m.findViewById(R.id.home_list_lv);
		waitFor(() -> ((AdapterView<?>) list).getAdapter() != null);
		// Logged out, the toggle springs back unchecked and LoginActivity starts instead of a
		// request.
		ToggleButton collect = (ToggleButton) row(list, 1).findViewById(R.id.collect_home);
		collect.performClick();
		assertFalse(collect.isChecked());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		ItemDetailActivity a = open(this, "p1");
		ToggleButton like = (ToggleButton) a.findViewById(R.id.like);
		like.performClick();
		assertFalse(like.isChecked());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void claimingACouponTurnsItsRowToGot() throws Exception {
		String uid = login("mei");
		ItemDetailActivity a = open(this, "p10");
		CouponDialogFragment d = openCoupons(a);
		View list = d.getView().findViewById(R.id.discount_store);
		assertEquals("30元(满300元可用)", text(row(list, 0), R.id.store_name));
		View none = row(list, 1).findViewById(R.id.store_address); // coupon 104: none left
		// A coupon with none left gets the unavailable background and ignores clicks.
		assertEquals(R.drawable.unavailable, shadowOf(none.getBackground()).getCreatedFromResId());
		assertFalse(none.isClickable());
		row(list, 0).findViewById(R.id.store_address).performClick();
		// The claim shows up as the user's one coupon on the server.
		waitFor(() -> call("GET", "Coupon/" + uid, "token", new SharedPreferencesUtils(app).getToken())
				.getJSONArray("items").length() == 1);
		// The row is rebuilt on every poll, so the background reflects the adapter once the answer
		// has arrived.
		waitFor(() -> shadowOf(row(list, 0).findViewById(R.id.store_address).getBackground())
				.getCreatedFromResId() == R.drawable.got_normal);
		assertFalse(row(list, 0).findViewById(R.id.store_address).isClickable());
	}

	@Test
	public void claimingTheLastCouponTakenMeanwhileTurnsItUnavailable() throws Exception {
		login("bo");
		SharedPreferencesUtils u = new SharedPreferencesUtils(app);
		String boId = u.getUserId(), boToken = u.getToken();
		String uid = login("yu");
		ItemDetailActivity a = open(this, "p10");
		CouponDialogFragment d = openCoupons(a);
		View list = d.getView().findViewById(R.id.discount_store);
		// Another user takes coupon 103 on the server before yu taps, so yu's claim finds none
		// left.
		assertEquals(100, call("POST", "CouponRequest", "u_id", boId, "token", boToken, "cid", "103").getInt("status"));
		row(list, 0).findViewById(R.id.store_address).performClick();
		waitFor(() -> shadowOf(row(list, 0).findViewById(R.id.store_address).getBackground())
				.getCreatedFromResId() == R.drawable.unavailable);
		// yu's coupon list then answers status 205 rather than 100.
		assertEquals(205, call("GET", "Coupon/" + uid, "token", u.getToken()).getInt("status"));
	}

	private CouponDialogFragment openCoupons(ItemDetailActivity a) {
		View vip = a.findViewById(R.id.vip_list);
		// The coupon row is at n - 1, whatever the number of rows before it.
		int n = ((AdapterView<?>) vip).getAdapter().getCount();
		row(vip, n - 1).performClick(); // the coupon row comes last
		idle();
		CouponDialogFragment d = find(a, CouponDialogFragment.class);
		assertNotNull(d);
		return d;
	}

	@Test
	public void discountRowsOpenTheSvipCardAndThePromotionDetails() throws Exception {
		ItemDetailActivity a = open(this, "p1");
		View vip = a.findViewById(R.id.vip_list);
		row(vip, 0).performClick();
		Intent svip = nextStarted();
		assertEquals(SvipActivity.class.getName(), svip.getComponent().getClassName());
		// The SvipActivity is built from the started intent, to check the text that intent
		// carried.
		Activity card = Robolectric.buildActivity(SvipActivity.class, svip).setup().get();
		assertEquals("到店出示SVIP卡享8.5折，可与代金券同用", text(card, R.id.discription));

		row(vip, 1).performClick();
		idle();
		View d = find(a, DiscountForStoresFragment.class).getView();
		assertEquals("促销详情", text(d, R.id.title));
		assertEquals("活动期间单笔满300元立减50元，限以下门店", text(d, R.id.content));
		// The promotion dialog lists its two stores.
		assertEquals(2, ((AdapterView<?>) d.findViewById(R.id.discount_store)).getAdapter().getCount());

		// a promotion with an activity link (d2, on p4) opens its page instead
		row(open(this, "p4").findViewById(R.id.vip_list), 1).performClick();
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "page/d2", web.getStringExtra("url"));
	}

	@Test
	public void pageLinksOpenAfterSaleDialerViewerRecommendationAndBrand() throws Exception {
		ItemDetailActivity a = open(this, "p1");
		// The after-sale terms open in a PromptFragment.
		a.findViewById(R.id.look_more).performClick();
		idle();
		assertEquals("七天无理由退换，吊牌完好", text(find(a, PromptFragment.class).getView(), R.id.propmt_content));

		a.findViewById(R.id.store_phone_icon).performClick();
		Intent dial = nextStarted();
		// ACTION_DIAL only fills in the number in the dialer and places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-55500101", dial.getDataString());

		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// A tap inside the pager opens ImageViewer with all three pictures and the current page as
		// offset.
		tap(pager, 5, 5);
		Intent viewer = nextStarted();
		assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
		assertEquals(3, viewer.getStringArrayListExtra("imgs").size());
		assertTrue(viewer.getStringArrayListExtra("imgs").get(0).endsWith("img/p1-1.png"));
		assertEquals(0, viewer.getIntExtra("offset", -1));
		// swiped to the second picture, the viewer opens there
		pager.setCurrentItem(1, false);
		idle();
		tap(pager, 5, 5);
		assertEquals(1, nextStarted().getIntExtra("offset", -1));

		// The second recommendation opens another product page for p5.
		row(a.findViewById(R.id.recommend), 1).performClick();
		Intent rec = nextStarted();
		assertEquals(ItemDetailActivity.class.getName(), rec.getComponent().getClassName());
		assertEquals("p5", rec.getStringExtra("pid"));

		a.findViewById(R.id.go_brand).performClick();
		Intent brand = nextStarted();
		assertEquals(BrandSeachActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("素锦", brand.getStringExtra("brandname"));
	}

	/** A product without a fabric; store rows made again for another store show and dial its phone. */
	@Test
	public void noFabricAndStoreRowsMadeAgainForAnotherStore() throws Exception {
		ItemDetailActivity a = open(this, "p1");
		JSONObject json = call("GET", "SingleView/p1");
		// Without fabrics the material row must be hidden.
		json.remove("fabrics");
		JSONObject near = json.getJSONObject("nearStores");
		// s9 copies s1 with its own phone and distance 30, s1 becomes nearest at 10, and s5 at 20
		// loses its phone, so the list holds s5 then s9.
		near.put("s9", new JSONObject(near.getJSONObject("s1").toString()).put("contact", "021-999").put("sdistance", "30"));
		near.getJSONObject("s1").put("sdistance", "10");
		near.getJSONObject("s5").put("sdistance", "20").remove("contact");
		json.put("nearestSId", "s1");
		SingleProduct p = new Gson().fromJson(json.toString(), SingleProduct.class);
		a.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new DetailViewFragment(false).instance(p)).commit();
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.material).getVisibility());
		ViewGroup more = (ViewGroup) a.findViewById(R.id.more_store_list);
		Adapter ad = ((AdapterView<?>) more).getAdapter();
		// s9's row is built over the view made for s5, so a phone hidden for s5 must show again
		// for s9.
		View phone = ad.getView(1, ad.getView(0, null, more), more).findViewById(R.id.store_phone_icon);
		assertEquals(View.VISIBLE, phone.getVisibility());
		phone.performClick();
		assertEquals("tel:021-999", nextStarted().getDataString());
		// The reverse: a row made for s9, reused for s5, must hide the phone.
		phone = ad.getView(0, ad.getView(1, null, more), more).findViewById(R.id.store_phone_icon);
		assertEquals(View.GONE, phone.getVisibility());
	}

	/** initVipView: one coupon row kept, types sorted 2,1,0, type 1 without text dropped; row taps. */
	@Test
	public void discountRowsFollowTheirTypes() throws Exception {
		ItemDetailActivity a = open(this, "p1");
		JSONObject json = call("GET", "SingleView/p1");
		// Four coupons, an empty type 1, a type 1 with text and a link, and a type 2 with rate 0.
		json.put("discounts", new JSONArray("[{id:c1,type:0,facevalue:20.5,status:3},{id:c2,type:0,facevalue:50,status:3},"
				+ "{id:c3,type:0,facevalue:30,status:3},{id:c4,type:0,facevalue:10,status:3},{id:x,type:1,description:''},"
				+ "{id:w,type:1,description:'满减',url:'http://127.0.0.1/act'},{id:v,type:2,restrictTerm:'出示SVIP卡',disRate:0}]"));
		SingleProduct p = new Gson().fromJson(json.toString(), SingleProduct.class);
		a.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new DetailViewFragment(false).instance(p)).commit();
		idle();
		View vip = a.findViewById(R.id.vip_list);
		// Three rows result: type 2, then type 1, then one row for all coupons; the type 1 without
		// text is dropped.
		assertEquals(3, ((AdapterView<?>) vip).getAdapter().getCount());
		// With disRate 0 the SVIP row shows this text in place of a rate.
		assertEquals("折上", text(row(vip, 0), R.id.favorable_oprice2));
		assertEquals("满减", text(row(vip, 1), R.id.favorable_tp2));
		View coupons = row(vip, 2);
		// The row shows the first three coupons in given order, and face value 20.5 appears as 20.
		assertEquals("20元券 50元券 30元券", text(coupons, R.id.favorable_oprice2) + " "
				+ text(coupons, R.id.favorable_jian2) + " " + text(coupons, R.id.favorable_jian3));

		row(vip, 1).performClick();
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The promotion's own url is opened, under the title expected here.
		assertEquals("http://127.0.0.1/act", web.getStringExtra("url"));
		assertEquals("活动", web.getStringExtra("title"));
		coupons.performClick();
		idle();
		View list = find(a, CouponDialogFragment.class).getView().findViewById(R.id.discount_store);
		// The dialog lists all four coupons, though the row shows three.
		assertEquals(4, ((AdapterView<?>) list).getAdapter().getCount());
	}
}
