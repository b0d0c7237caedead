/*
 * Runs once per process before any activity. It keeps the application context in a static field
 * for code that has no Context, and it configures the image loader singleton that getImageLoader
 * then hands to adapters and screens.
 */
package com.elrarex.base;

import android.app.Application;
import android.content.Context;

import com.elrarex.baseurl.Constant;
import com.elrarex.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The application: keeps its context for code without one and sets up the image loader.
 */
public class BaseApplication extends Application {

	/**
	 * Null until onCreate has run.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		BitmapUtil.initImageLoaderConfig(ImageLoader.getInstance(), this);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static String getChannel() {
		return Constant.CHANNEL;
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
