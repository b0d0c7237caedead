/*
 * Tests MainActivity's home feed against the local server's catalogue. It covers paging through
 * the XListView footer until the all-loaded label shows, what tapping a row's picture opens for
 * products, topics and links, how ViewPaperAdapter and PublicAdapter bind rows, and how the first
 * page is stored by DBManager. The helpers read the list field that each test sets, and count rows
 * without the footer.
 */
package com.elrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrarex.adapter.PublicAdapter;
import com.elrarex.adapter.ViewPaperAdapter;
import com.elrarex.beans.MainViewResJsonObj;
import com.elrarex.beans.ResSingleImageInfo;
import com.elrarex.db.DBManager;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.ui.MainActivity;
import com.elrarex.ui.SecondListActivity;
import com.elrarex.ui.WebActivity;
import com.elrarex.utils.SharedPreferencesUtils;
import com.elrarex.views.XListView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

public class HomeFeedTest extends AppTestBase {

	private XListView list;

	private int rows() {
		ListAdapter a = list.getAdapter();
		// The footer is part of the adapter count, so it is subtracted. A null adapter means
		// nothing has loaded yet.
		return a == null ? 0 : a.getCount() - list.getFooterViewsCount();
	}

	private View footer() {
		ListAdapter a = list.getAdapter();
		// The footer is always the adapter's last position.
		return a.getView(a.getCount() - 1, null, list);
	}

	private String id(int row) {
		return ((MainViewResJsonObj) list.getAdapter().getItem(row)).getResID();
	}

	/** Taps the first page of a feed row, as the user taps the row's picture. */
	private Intent tapRow(MainActivity a, int row) {
		View item = list.getAdapter().getView(row, null, list);
		ViewPager pager = (ViewPager) item.findViewById(R.id.home_viewpageer);
		// Page 0 is instantiated into a throwaway container instead of laying out the pager, and
		// then clicked.
		View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(a), 0);
		page.performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void feedPagesUntilAllLoadedAndOpensProductsAndTopics() throws Exception {
		// With the guide flag off, no guide covers the home screen.
		new SharedPreferencesUtils(app).setFirstGui(false);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (XListView) a.findViewById(R.id.home_list_lv);
		waitFor(() -> rows() > 0);
		// The catalogue's 12 products and 5 topics: a topic before every 4 products, 15 a page.
		assertEquals(15, rows());
		assertEquals("t1", id(0));
		assertEquals("p1", id(1));
		assertEquals("p12", id(14));

		// The second page adds the remaining 2 items (15 + 2 = 17). A third click brings nothing
		// and switches the footer to the all-loaded label.
		footer().performClick();
		waitFor(() -> rows() == 17);
		assertEquals("g1", id(15));
		assertEquals("w1", id(16));
		footer().performClick();
		waitFor(() -> "已全部加载".equals(((TextView) footer()).getText().toString()));
		assertEquals(17, rows());

		// A product row sends its pid, and a topic row sends its resId.
		Intent product = tapRow(a, 1);
		assertEquals(ItemDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("p1", product.getStringExtra("pid"));
		Intent topic = tapRow(a, 0);
		assertEquals(SecondListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("t1", topic.getStringExtra("resId"));

		// the link item opens its page, which the server serves
		Intent link = tapRow(a, 16);
		assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
		// A link item's url is the server base plus page/ and the item id, and the link is always
		// titled the same.
		assertEquals(server.baseUrl() + "page/w1", link.getStringExtra("url"));
		assertEquals("详情", link.getStringExtra("title"));
		HttpURLConnection c = (HttpURLConnection) new URL(link.getStringExtra("url")).openConnection();
		assertEquals(200, c.getResponseCode());
		// The \A delimiter makes next() return the whole stream at once.
		try (Scanner page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			assertTrue(page.next().contains("<h1>会员日</h1><p>每月8日会员到店购物享双倍积分</p>"));
		}
	}

	@Test
	public void aLinkCarouselOpensTheTappedPagesLink() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MainViewResJsonObj item = new MainViewResJsonObj();
		item.setType("5");
		ResSingleImageInfo first = new ResSingleImageInfo(), second = new ResSingleImageInfo();
		first.setChildURL(server.baseUrl() + "page/a");
		second.setChildURL(server.baseUrl() + "page/b");
		item.setImageInfos(Arrays.asList(first, second));
		ViewPaperAdapter pager = new ViewPaperAdapter(null, a);
		pager.setItem(item);
		pager.setItems(Arrays.asList(item));
		pager.setOnItemClikePosition(position -> { });
		((View) pager.instantiateItem(new FrameLayout(a), 1)).performClick();
		assertEquals(server.baseUrl() + "page/b", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aRowRecycledFromAVideoShowsTheTopicsCaption() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MainViewResJsonObj video = new MainViewResJsonObj(), topic = new MainViewResJsonObj();
		video.setType("4");
		topic.setType("1");
		ResSingleImageInfo image = new ResSingleImageInfo();
		image.setvTitle("新品");
		video.setImageInfos(Arrays.asList(new ResSingleImageInfo()));
		topic.setImageInfos(Arrays.asList(image));
		PublicAdapter adapter = new PublicAdapter(a, null);
		adapter.add(Arrays.asList(video, topic));
		// The type "4" row's view is passed back as convertView for the type "1" row. The caption
		// must then be filled from the topic image's vTitle and made visible again.
		View row = adapter.getView(1, adapter.getView(0, null, new FrameLayout(a)), new FrameLayout(a));
		TextView caption = (TextView) row.findViewById(R.id.price_home);
		assertEquals("新品", caption.getText().toString());
		assertEquals(View.VISIBLE, caption.getVisibility());
	}

	@Test
	public void firstPageIsStoredOnceBesideAnItemStoredBefore() throws Exception {
		new SharedPreferencesUtils(app).setFirstGui(false);
		DBManager db = new DBManager(app);
		// Topic t1 is stored beforehand, and it also comes in the first page from the server.
		db.addHomeVew(Arrays.asList(new Gson().fromJson("{resID:t1,type:'1',imageInfos:[]}", MainViewResJsonObj.class)));
		list = (XListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.home_list_lv);
		waitFor(() -> rows() > 0);
		List<?> stored = db.getResids();
		assertEquals(15, stored.size());
		// 15 stored ids, all distinct: t1 is not kept twice.
		assertEquals(15, new HashSet<Object>(stored).size());
		assertTrue(stored.contains("t1") && stored.contains("p12"));
	}

	@Test
	public void footerAsksOnePageAtATimeAndNoneAfterLoadDone() {
		XListView x = new XListView(app);
		int[] asked = new int[1];
		x.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				asked[0]++;
			}
		});
		x.setPullLoadEnable(true);
		x.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[] { "a" }));
		// Position 1 is the footer after the single item.
		View footer = x.getAdapter().getView(1, null, x);
		footer.performClick();
		// A second click while a load runs is ignored. stopLoadMore allows the next load, and
		// loadDone blocks any more and sets the label.
		footer.performClick();
		assertEquals(1, asked[0]);
		x.stopLoadMore();
		footer.performClick();
		assertEquals(2, asked[0]);
		x.loadDone();
		footer.performClick();
		assertEquals(2, asked[0]);
		assertEquals("已全部加载", ((TextView) footer).getText().toString());
	}
}
