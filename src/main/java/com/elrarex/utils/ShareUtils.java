/*
 * Builds a share text for a product, a coupon or a shake prize and hands it to a plain-text
 * ACTION_SEND intent fixed to one target package. Every public method only composes the text and
 * calls send. send picks the target and turns a missing target app into a toast instead of a
 * crash.
 */
package com.elrarex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.elrarex.baseurl.Enviroments;
import com.elrarex.beans.CouponSingleItem;
import com.elrarex.beans.ShakeCouponItem;
import com.elrarex.beans.SingleProduct;

/**
 * Shares a product, a coupon or a shake prize as text with a link, by an Android share intent
 * addressed to WeChat (a chat or the moments), QQ or Weibo. A product links to
 * BASE_URL + "SingleView/" + pID, a coupon to CouponShareBaseUrl with its id, the device id and the
 * user id. When the app is not installed a toast says so.
 */
public class ShareUtils {

	/**
	 * Package names of the target apps; the two class names choose the chat screen or the moments
	 * screen inside the WEIXIN package.
	 */
	private static final String WEIXIN = "com.tencent.mm";
	private static final String WEIXIN_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String WEIXIN_MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
	private static final String QQ = "com.tencent.mobileqq";
	private static final String WEIBO = "com.sina.weibo";

	/** isMoments: true shares to the WeChat moments, false to a chat. */
	public static void weixinShare(Activity activity, boolean isMoments, ShakeCouponItem item) {
		// The prize text links only to BASE_URL, not to a particular page.
		send(activity, WEIXIN, isMoments ? WEIXIN_MOMENTS : WEIXIN_FRIEND,
				"我摇到了：" + item.getPrize() + " " + Enviroments.BASE_URL);
	}

	/** The image path is not sent: a text share carries only the link. */
	public static void weixinShare(Activity activity, boolean isMoments, String pID, String img) {
		send(activity, WEIXIN, isMoments ? WEIXIN_MOMENTS : WEIXIN_FRIEND, productText(pID));
	}

	public static void weixinShare(Activity activity, boolean isMoments, CouponSingleItem coupon,
			String devId, String userId) {
		send(activity, WEIXIN, isMoments ? WEIXIN_MOMENTS : WEIXIN_FRIEND, couponText(coupon, devId, userId));
	}

	public static void qqShare(Activity activity, SingleProduct product) {
		// The QQ product share puts the product name in front of the link; the other product
		// shares leave it out.
		send(activity, QQ, null, product.getpName() + " " + productText(product.getpID()));
	}

	public static void qqShare(Activity activity, CouponSingleItem coupon, String devId, String userId) {
		send(activity, QQ, null, couponText(coupon, devId, userId));
	}

	public static void shareWeiBo(Activity activity, String pID) {
		send(activity, WEIBO, null, productText(pID));
	}

	public static void shareWeiBo(Activity activity, CouponSingleItem coupon, String devId, String userId) {
		send(activity, WEIBO, null, couponText(coupon, devId, userId));
	}

	private static String productText(String pID) {
		return "快来看看这件商品：" + Enviroments.BASE_URL + "SingleView/" + pID;
	}

	private static String couponText(CouponSingleItem coupon, String devId, String userId) {
		// Puts the reach money and face value in the text, then adds the coupon id, device id and
		// user id to the link as cid, DName and u_id.
		return "送你一张满" + coupon.getReachMoney() + "减" + coupon.getFacevalue() + "元的优惠券："
				+ Enviroments.CouponShareBaseUrl + "?cid=" + coupon.getId() + "&DName=" + devId + "&u_id=" + userId;
	}

	private static void send(Activity activity, String pkg, String cls, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// setPackage limits resolution to that app; if no activity there matches, startActivity
		// throws ActivityNotFoundException.
		intent.setPackage(pkg);
		if (cls != null) {
			// A class name makes the intent explicit, so it goes straight to that screen of the
			// app.
			intent.setClassName(pkg, cls);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未安装该应用", Toast.LENGTH_SHORT).show();
		}
	}
}
