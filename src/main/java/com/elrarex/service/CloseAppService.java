/*
 * A started service whose only work is to report the end of the session through CollectUtils. It
 * returns START_NOT_STICKY, so the system does not restart it after killing it.
 */
package com.elrarex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elrarex.utils.CollectUtils;

/**
 * Started when the app exits: tells the server the session has ended (UserInit/end).
 */
public class CloseAppService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CollectUtils.getInstenc(this, null).ColseApp();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
