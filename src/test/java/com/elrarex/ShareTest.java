/*
 * Tests the three places that share: the product page, the coupon dialog and the shake prize page.
 * Each click must start an ACTION_SEND intent aimed at the package of the app that was picked. Its
 * text must be the line that ShareUtils builds for that app. shared() reads the next started
 * intent and checks it, and the tests also check that the dialog closes after a share.
 */
package com.elrarex;

import static com.elrarex.ProductPageTest.find;
import static com.elrarex.ProductPageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elrarex.baseurl.Enviroments;
import com.elrarex.beans.ShakeCouponItem;
import com.elrarex.fragment.DiscountForStoresFragment;
import com.elrarex.fragment.ShakeFragment;
import com.elrarex.fragment.ShakeShareFragment;
import com.elrarex.fragment.ShareFragment;
import com.elrarex.fragment.VIPFragment;
import com.elrarex.ui.ItemDetailActivity;
import com.elrarex.ui.MainActivity;
import com.elrarex.ui.ShakeActivity;
import com.elrarex.utils.DeviceInfo;
import com.elrarex.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sharing (ShareFragment, ShakeShareFragment -> ShareUtils): a text share addressed to the app picked. */
public class ShareTest extends AppTestBase {
	/**
	 * WeChat's package and the two activities that a share is sent to: a chat, and the moments
	 * timeline.
	 */
	static final String WX = "com.tencent.mm", CHAT = "com.tencent.mm.ui.tools.ShareImgUI",
			MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	/**
	 * Checks the next started intent; cls is null for QQ and Weibo, whose intents name only the
	 * package, so no class is checked for them.
	 */
	private void shared(String pkg, String cls, String text) {
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals(pkg, i.getPackage());
		if (cls != null) assertEquals(cls, i.getComponent().getClassName());
		assertEquals(text, i.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The share menu item opens ShareFragment; the idle() lets the fragment transaction run before
	 * it is looked up.
	 */
	private View shareDialog(ItemDetailActivity a) {
		shadowOf(a).clickMenuItem(R.id.action_share);
		idle();
		return find(a, ShareFragment.class).getView();
	}

	@Test
	public void productGoesToQqWeiboAndWechatWithItsLink() throws Exception {
		ItemDetailActivity a = ProductPageTest.open(this, "p1");
		// The product link is BASE_URL plus SingleView/ and the product id, behind a fixed
		// lead-in.
		String link = "快来看看这件商品：" + Enviroments.BASE_URL + "SingleView/p1";
		View d = shareDialog(a);
		d.findViewById(R.id.share_qq).performClick();
		// Only QQ gets the product name in front of the link; Weibo and WeChat get the link alone.
		shared("com.tencent.mobileqq", null, "亚麻立领衬衫 " + link);
		d.findViewById(R.id.share_weibo).performClick();
		shared("com.sina.weibo", null, link);
		d.findViewById(R.id.share_weixin).performClick();
		shared(WX, CHAT, link);
		idle();
		// A WeChat share closes the dialog, so the moments share below has to open it again.
		assertNull(find(a, ShareFragment.class));
		shareDialog(a).findViewById(R.id.share_friends).performClick();
		shared(WX, MOMENTS, link);
	}

	@Test
	public void couponFromTheCouponListGoesToWechatWithItsLink() throws Exception {
		String uid = login("kai");
		// Takes coupon 101 on the server first, so the user's coupon list has exactly one row.
		call("POST", "CouponRequest", "u_id", uid, "token", new SharedPreferencesUtils(app).getToken(), "cid", "101");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		m.findViewById(R.id.main_coupon).performClick();
		idle();
		AdapterView<?> list = (AdapterView<?>) find(m, VIPFragment.class).getView().findViewById(R.id.me_vip_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		row(list, 0).performClick();
		idle();
		c.recreate(); // each dialog comes back when the screen is recreated (a rotation)
		find(c.get(), DiscountForStoresFragment.class).getView().findViewById(R.id.share).performClick();
		idle();
		c.recreate();
		find(c.get(), ShareFragment.class).getView().findViewById(R.id.share_weixin).performClick();
		// The text names the coupon's terms (spend 200, save 20), and the link adds the device
		// IMEI and the user id as query parameters.
		shared(WX, CHAT, "送你一张满200减20元的优惠券：" + Enviroments.CouponShareBaseUrl + "?cid=1&DName="
				+ DeviceInfo.instance(app).imei + "&u_id=" + uid);
	}

	@Test
	public void shakePrizeGoesToWechatMomentsAndThePageCloses() throws Exception {
		login("zoe");
		ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		idle();
		ShakeFragment shake = find(a, ShakeFragment.class);
		// a win as the server answers it (the draw itself is random), opened as ShakeFragment does
		ShakeCouponItem prize = new Gson().fromJson("{\"status\":100,\"prize\":\"20元代金券（满200元可用）\"}",
				ShakeCouponItem.class);
		a.getSupportFragmentManager().beginTransaction().addToBackStack("dialog")
				.add(R.id.container, new ShakeShareFragment(shake.mShakeListener, prize)).commit();
		idle();
		find(a, ShakeShareFragment.class).getView().findViewById(R.id.pengyouquan).performClick();
		// The moments text puts the prize line after the lead-in and ends with BASE_URL.
		shared(WX, MOMENTS, "我摇到了：20元代金券（满200元可用） " + Enviroments.BASE_URL);
		idle();
		// Sharing closes the prize page.
		assertNull(find(a, ShakeShareFragment.class));
	}
}
