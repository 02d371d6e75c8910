package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Stand-in for the Sina Weibo sign-in and share SDK: no such service is reachable here. authorize
 * signs in at once as a made-up account and gives a token that carries its own expiry time;
 * upload accepts a status while that token is unexpired and answers on the main thread, as the
 * service would.
 */
public class Weibo {

	/** The error code of an expired or unknown token. */
	public static final int ERROR_TOKEN_EXPIRED = 21327;
	private static final long EXPIRES_IN = 7L * 24 * 3600;
	private static Weibo sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public void authorize(Activity activity, AuthListener listener) {
		int uid = new Random().nextInt(Integer.MAX_VALUE);
		long expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(uid));
		values.putString("access_token", Long.toHexString(new Random().nextLong()) + "." + expiresAt);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		values.putString("userName", "weibo" + uid);
		listener.onComplete(values);
	}

	/** Posts a status with a picture; lat and lon are optional ("" for none). */
	public void upload(final String token, final String status, final String visible,
			final String picUrl, final String lat, final String lon, final RequestListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long expiresAt = 0;
				try {
					expiresAt = Long.parseLong(token.substring(token.lastIndexOf('.') + 1));
				} catch (RuntimeException e) {
					// an unknown token is answered as an expired one
				}
				if (System.currentTimeMillis() >= expiresAt) {
					listener.onError(ERROR_TOKEN_EXPIRED, "expired_token");
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("text", status);
					response.put("visible", visible);
					response.put("original_pic", picUrl);
					if (lat.length() > 0 && lon.length() > 0) {
						response.put("geo", lat + "," + lon);
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response.toString());
			}
		});
	}

	public interface AuthListener {
		void onComplete(Bundle values);
	}

	public interface RequestListener {
		void onComplete(String response);

		void onError(int code, String message);
	}
}
