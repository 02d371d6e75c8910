/*
 * Each level checks BuildConfig.DEBUG itself, so release builds log nothing.
 */
package com.sylera.verticalclient.util;

import android.util.Log;

import com.sylera.weibojianghu.BuildConfig;

/**
 * Log wrapper: writes to android.util.Log only in debug builds.
 */
public class Trace {

	private static final String TAG = Tools.TAG;

	public static void i(String msg) {
		// The one-argument form logs under Tools.TAG.
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf makes a null message print as "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
