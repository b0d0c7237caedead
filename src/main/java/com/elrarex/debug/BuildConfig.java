package com.elrarex.debug;

import android.util.Log;

/**
 * Debug logging, written to the log only while DEBUG is true.
 */
public class BuildConfig {

	public static final boolean DEBUG = true;

	private static final String TAG = "elrarex";

	public static void debug(String msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
