// Stand-in for the Umeng analytics SDK's MobclickAgent: page statistics, which this build does not send.
package com.umeng.analytics;

public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
