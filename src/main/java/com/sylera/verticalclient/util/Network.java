package com.sylera.verticalclient.util;

import android.content.Context;

/**
 * Holds the application context for network state queries.
 */
public class Network {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
