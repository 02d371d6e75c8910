package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Stand-in for the QQ/QZone sign-in and share SDK: no such service is reachable here. login signs
 * in at once as a made-up account; shareToQzone accepts a share while an access token is set and
 * answers on the main thread, as the service would.
 */
public class Tencent {

	private static final long EXPIRES_IN = 90L * 24 * 3600;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccessToken = "";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public void login(Activity activity, IUiListener listener) {
		int uid = new Random().nextInt(Integer.MAX_VALUE);
		JSONObject response = new JSONObject();
		try {
			response.put("openid", Integer.toHexString(uid));
			response.put("access_token", Long.toHexString(new Random().nextLong()));
			response.put("expires_in", EXPIRES_IN);
			response.put("nickname", "qq" + uid);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mAccessToken = response.optString("access_token");
		listener.onComplete(response);
	}

	public void shareToQzone(Activity activity, final Bundle params, final IUiListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAccessToken == null || mAccessToken.length() == 0) {
					listener.onError("not signed in");
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("title", params.getString("title"));
					response.put("targetUrl", params.getString("targetUrl"));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
	}
}
