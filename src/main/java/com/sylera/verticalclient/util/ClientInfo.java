package com.sylera.verticalclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户端信息: channel id, app version, device model, OS version and network type, sent with
 * the API, statistics and login requests.
 */
public class ClientInfo {

	private static Map<String, String> getInfo(Context context) {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("from", Tools.fromId);
		info.put("ver", getAppVersion(context));
		info.put("model", getModel(context));
		info.put("os", Build.VERSION.RELEASE);
		info.put("net", Tools.getNetTypeName(Tools.getNetType(context)));
		return info;
	}

	/**
	 * URL-encoded, so it can be appended as the value of client_info.
	 */
	public static String getClientInfo(Context context) {
		return encode(getClientInfoLogin(context));
	}

	/**
	 * "k=v&k=v" with encoded values, appended as the last part of the statistics URL.
	 */
	public static String getClientInfoVV(Context context) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : getInfo(context).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	/**
	 * Plain JSON text; the login form encodes it when posting.
	 */
	public static String getClientInfoLogin(Context context) {
		return new JSONObject(getInfo(context)).toString();
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getModel(Context context) {
		return Build.MODEL;
	}

	/**
	 * Newer systems refuse the IMEI to ordinary apps; the Android id stands in then.
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Trace.e("ClientInfo", "package info: " + e.getMessage());
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
