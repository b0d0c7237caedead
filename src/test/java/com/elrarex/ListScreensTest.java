/*
 * Opens each goods list screen on the test server and checks what its lists show and where taps
 * lead. start() builds an activity from string extras given as key/value pairs. goods() polls the
 * feed list until it holds product rows and returns their names. page() and tap() reach the
 * pager's fragment lists on CategoryActivity and click a row by its text, returning the intent
 * that row started. Other tests hold serverLock(), point base_url at another address or stop the
 * server, to check what a screen does when its answer is late or missing.
 */
package com.elrarex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.ui.BrandSeachActivity;
import com.elrarex.ui.CategoryActivity;
import com.elrarex.ui.LocationActivity;
import com.elrarex.ui.SeachActivity;
import com.elrarex.ui.SecondListActivity;
import com.elrarex.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The goods lists: a brand's, a category's, a topic's, the category screen and the nearby goods. */
public class ListScreensTest extends AppTestBase {

	private <T extends Activity> T start(Class<T> type, String... extras) {
		Intent i = new Intent(app, type);
		// Extras alternate key then value; with an odd count the last key has no value and
		// extras[k + 1] throws.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** The product names the feed list shows, in order, once it has any. */
	private List<String> goods(Activity a) throws Exception {
		List<String> names = new ArrayList<>();
		// names is never cleared between tries, which works because a try adds names only when it
		// also ends the wait; the list returned holds exactly that one pass.
		waitFor(() -> {
			ListView list = a.findViewById(R.id.home_list_lv);
			ListAdapter ad = list == null ? null : list.getAdapter();
			// Rows that are not MainViewResJsonObj are skipped, so only product rows count.
			for (int i = 0; ad != null && i < ad.getCount(); i++)
				if (ad.getItem(i) instanceof MainViewResJsonObj) names.add(((MainViewResJsonObj) ad.getItem(i)).getpName());
			return !names.isEmpty();
		});
		return names;
	}

	@Test
	public void brandScreenShowsTheBrandsGoods() throws Exception {
		BrandSeachActivity a = start(BrandSeachActivity.class, "brandname", "青禾");
		assertEquals("青禾", a.getTitle().toString());
		assertEquals(asList("九分西装裤", "碎花半身裙", "针织背心裙"), goods(a));
	}

	@Test
	public void anEmptyBrandSaysSo() throws Exception {
		BrandSeachActivity a = start(BrandSeachActivity.class, "brandname", "无此品牌");
		// The empty answer shows a custom toast whose R.id.message view holds the text; the empty
		// view then replaces the hidden list.
		waitFor(() -> ShadowToast.showedCustomToast("没有商品", R.id.message));
		View empty = a.findViewById(R.id.empy);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.home_list_lv).getVisibility());
	}

	@Test
	public void categoryScreenShowsTheGoodsOfTheCategoryAndItsChildren() throws Exception {
		SeachActivity a = start(SeachActivity.class, "resId", "c2", "name", "下装");
		assertEquals("下装", a.getTitle().toString());
		// The four names cover c2 and its child categories, such as c21 tapped in the categories
		// test.
		assertEquals(asList("九分西装裤", "碎花半身裙", "阔腿牛仔裤", "格纹百褶裙"), goods(a));
	}

	@Test
	public void topicScreenShowsTheTopicsGoodsUnderItsTitle() throws Exception {
		// As ViewPaperAdapter opens a topic (type 1) from the feed.
		Intent i = new Intent(app, SecondListActivity.class).putExtra("resId", "t2").putExtra("islocation", false)
				.putExtra("title", "通勤穿搭").putExtra("desc", "简洁干练的上班装").putExtra("notmore", false);
		new SharedPreferencesUtils(app).setFirstGui(false);
		org.robolectric.android.controller.ActivityController<SecondListActivity> c =
				Robolectric.buildActivity(SecondListActivity.class, i).setup();
		// The same assertions run twice: first on the screen as built, then after recreate(), so
		// title, description and goods must all survive the rebuild.
		for (int n = 0; n < 2; n++) {
			SecondListActivity a = c.get();
			assertEquals(asList("羊毛开衫", "九分西装裤", "针织背心裙", "阔腿牛仔裤"), goods(a));
			assertEquals("通勤穿搭", ((TextView) a.findViewById(R.id.title_secondlist)).getText().toString());
			assertEquals("简洁干练的上班装", ((TextView) a.findViewById(R.id.desc_secondlist)).getText().toString());
			server.stop(); // turned with the server down: the list made again keeps the topic's goods
			c.recreate();
		}
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so page n is
	 * found by that tag; the array carries the list out of the lambda, whose captured locals must
	 * be effectively final.
	 */
	private ListView page(CategoryActivity a, int n) throws Exception {
		ListView[] list = new ListView[1];
		waitFor(() -> {
			android.support.v4.app.Fragment f = a.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
			if (f == null || f.getView() == null) return false;
			list[0] = (ListView) ((android.view.ViewGroup) f.getView()).getChildAt(0); // the support library wraps it
			// Waits for rows as well, because the page's fragment exists before its data arrives.
			return list[0].getCount() > 0;
		});
		return list[0];
	}

	private Intent tap(CategoryActivity a, ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++)
			if (text.equals(list.getItemAtPosition(i))) {
				// The row view comes from the adapter and the position doubles as the id; the
				// activity it started is read straight after the click.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return shadowOf(a).getNextStartedActivity();
			}
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void categoriesScreenListsBrandsAndCategoriesAndOpensTheirGoods() throws Exception {
		CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView brands = page(a, 0);
		ViewGroupText tabs = new ViewGroupText(a.findViewById(R.id.tab_indicator));
		assertEquals(asList("品牌", "分类"), tabs.texts);
		assertEquals(asList("素锦", "青禾", "北岸", "露明"), items(brands));
		Intent brand = tap(a, brands, "北岸");
		assertEquals(BrandSeachActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("北岸", brand.getStringExtra("brandname"));

		// Tapping the second tab and idling lets the pager switch and build page 1 on the main
		// looper before it is read.
		tabs.views.get(1).performClick();
		idle();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		ListView cats = page(a, 1);
		// Children follow their parent, indented by four spaces, in the server's order.
		assertEquals(asList("上装", "    衬衫", "    针织衫", "    外套", "下装", "    长裤", "    半身裙",
				"连衣裙", "    长款连衣裙", "    短款连衣裙"), items(cats));
		Intent cat = tap(a, cats, "    长裤");
		assertEquals(SeachActivity.class.getName(), cat.getComponent().getClassName());
		// The started intent carries the child's id and its name without the indent.
		assertEquals("c21", cat.getStringExtra("resId"));
		assertEquals("长裤", cat.getStringExtra("name"));
	}

	@Test
	public void aRetryAfterTheCategoriesFailedListsEachBrandOnce() throws Exception {
		// The server is held until the categories' address is dead, so only their request fails.
		CategoryActivity a;
		synchronized (serverLock()) {
			a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
			// Set while the server is still held, so only the request made after this line reads
			// this base_url.
			System.setProperty("elrarex.base_url", "http://127.0.0.1:1/");
		}
		waitFor(() -> a.findViewById(R.id.reload) != null);
		// Restored before the reload tap, so the retry reaches the server.
		System.setProperty("elrarex.base_url", server.baseUrl());
		a.findViewById(R.id.reload).performClick();
		// Exactly four names: the retry must not add a second copy of the brands that had already
		// loaded.
		assertEquals(asList("素锦", "青禾", "北岸", "露明"), items(page(a, 0)));
	}

	/**
	 * Returns the raw row objects; they equal the expected strings only because the rows are
	 * strings.
	 */
	private static List<Object> items(ListView list) {
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) l.add(list.getItemAtPosition(i));
		return l;
	}

	/**
	 * Collects each child of the tab strip with its text; every child must be a TextView or the
	 * cast fails.
	 */
	private static class ViewGroupText {
		final List<String> texts = new ArrayList<>();
		final List<View> views = new ArrayList<>();

		ViewGroupText(android.view.ViewGroup g) {
			for (int i = 0; i < g.getChildCount(); i++) {
				views.add(g.getChildAt(i));
				texts.add(((TextView) g.getChildAt(i)).getText().toString());
			}
		}
	}

	@Test
	public void nearbyScreenOrdersGoodsByDistanceFromTheFix() throws Exception {
		// The device stands at the Xujiahui store (s4); then s2, s1, s3 and s5 follow by distance.
		setFix(31.1955, 121.4374);
		Address where = new Address(Locale.CHINA);
		where.setAdminArea("上海市");
		where.setLocality("上海");
		// The shadow geocoder answers with this address; the screen stores its locality, not its
		// admin area, as the city checked below.
		shadowOf(LocationClient.getGeocoder(app)).setFromLocation(asList(where));

		LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
		assertEquals(asList("针织背心裙", "印花短款连衣裙", "条纹针织衫", "格纹百褶裙", "九分西装裤", "碎花半身裙",
				"亚麻立领衬衫", "羊毛开衫", "双排扣风衣", "真丝长款连衣裙", "阔腿牛仔裤", "短款夹克"), goods(a));
		SharedPreferencesUtils utils = new SharedPreferencesUtils(app);
		assertEquals("上海", utils.getCity());
		assertEquals("31.1955,121.4374", utils.getPoint());
		// The first row is flagged as a location result.
		assertTrue(((MainViewResJsonObj) ((ListView) a.findViewById(R.id.home_list_lv)).getItemAtPosition(0)).isLocation());
	}
}
