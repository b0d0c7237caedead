// Stand-in for the Getui push SDK's PushManager: initialising the push service does nothing here; a
// push message reaches the app as a broadcast to PushReceiver.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static PushManager instance;

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
	}
}
