/*
 * Holds process-wide settings in static fields for the upgrade check: init stores the application
 * context and a handler, and setIds stores the identifiers; until each has run, its getters return
 * null or 0.0.
 */
package com.sina.basicfunc;

import android.content.Context;
import android.os.Handler;

public final class BasicConfig {
	private static Context appContext;
	private static String product;
	private static String pid;
	private static String channel;
	private static float version;
	private static Handler handler;

	public static void init(Context context, Handler customHandler) {
		appContext = context.getApplicationContext();
		handler = customHandler;
	}

	public static void setIds(String product, String pid,
			String channel) {
		BasicConfig.product = product;
		BasicConfig.pid = pid;
		BasicConfig.channel = channel;
		// The version is always 1.1 whatever the caller passes, and fetchUpgrade compares server
		// versions with it.
		BasicConfig.version = 1.1f;
	}

	public static String getProduct() {
		return product;
	}

	public static float getVersion() {
		return version;
	}

	public static String getPid() {
		return pid;
	}

	public static Handler getHandler() {
		return handler;
	}
}
