/*
 * Collects device, network, screen and app details in one pass in the constructor. instance builds
 * a new object on each call, so values are read again rather than cached. Every failure path ends
 * in an empty string, never an exception or null.
 */
package com.elrarex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the app tells the server about the device. imei is the telephony device id when the app may
 * read it, else the ANDROID_ID, else ""; it is never null. The other strings are "" when unknown.
 */
public class DeviceInfo {
	public String imei;
	public String phone;
	public String Operator;
	public String phoneType;
	public String manufacturer;
	public String SDKVersion;
	public String Ip;
	public String appVersion;
	public int screenSizeWidth;
	public int screenSizeHeight;

	public static DeviceInfo instance(Context context) {
		return new DeviceInfo(context);
	}

	private DeviceInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id and line number are read only with READ_PHONE_STATE granted. A
		// SecurityException there is still caught and ignored.
		if (tm != null && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			try {
				imei = tm.getDeviceId();
				phone = tm.getLine1Number();
			} catch (SecurityException e) {
			}
		}
		// A missing or empty device id falls back to the ANDROID_ID.
		if (imei == null || "".equals(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		imei = orEmpty(imei);
		phone = orEmpty(phone);
		// tm may be null, and then the operator name is empty.
		Operator = orEmpty(tm == null ? null : tm.getNetworkOperatorName());
		phoneType = orEmpty(Build.MODEL);
		manufacturer = orEmpty(Build.MANUFACTURER);
		// The SDK level as text, e.g. "19".
		SDKVersion = String.valueOf(Build.VERSION.SDK_INT);
		Ip = localIp();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenSizeWidth = dm.widthPixels;
		screenSizeHeight = dm.heightPixels;
		try {
			appVersion = orEmpty(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "";
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The first IPv4 address of a network interface that is not the loopback, or "".
	 */
	private static String localIp() {
		// Any exception while listing interfaces or addresses ends in the empty string.
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Four address bytes mean IPv4; IPv6 addresses have 16 bytes and are skipped.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
