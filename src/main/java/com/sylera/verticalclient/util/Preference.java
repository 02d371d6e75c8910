/*
 * Reads and writes one string per call, opening the named preferences file in private mode each
 * time; the user-info pair is the same pair of calls with the file fixed to "userInfo". A write
 * uses commit, which stores synchronously, so a read right after it sees the new value.
 */
package com.sylera.verticalclient.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in SharedPreferences files. A missing key reads as "".
 */
public class Preference {

	/**
	 * File name shared by getUserInfo and setUserInfo.
	 */
	private static final String USER_INFO = "userInfo";

	public static String getPreferenceInfo(String file, Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static void setPreferenceInfo(String file, Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		preferences.edit().putString(key, value).commit();
	}

	public static String getUserInfo(Context context, String key) {
		return getPreferenceInfo(USER_INFO, context, key);
	}

	public static void setUserInfo(Context context, String key, String value) {
		setPreferenceInfo(USER_INFO, context, key, value);
	}
}
