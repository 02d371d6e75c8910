package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Stand-in for the Renren sign-in SDK: no such service is reachable here. login signs in at once
 * as a made-up account; the sign-in is kept (with its expiry time) in the stand-in's own
 * preferences until logout, as the SDK keeps its token.
 */
public class RennClient {

	private static final long EXPIRES_IN_MS = 30L * 24 * 3600 * 1000;
	private static RennClient sInstance;
	private final SharedPreferences mPrefs;
	private final RennService mService = new RennService(this);
	private LoginListener mLoginListener;

	private RennClient(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("renn_sdk", Context.MODE_PRIVATE);
	}

	public static synchronized RennClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RennClient(context);
		}
		return sInstance;
	}

	/** Nothing to set up: the stand-in talks to no server. */
	public void init(String appId, String apiKey, String secretKey) {
	}

	/** Every permission is granted by the stand-in's sign-in. */
	public void setScope(String scope) {
	}

	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener loginListener) {
		mLoginListener = loginListener;
	}

	public void login(Activity activity) {
		mPrefs.edit().putString("access_token", Long.toHexString(new Random().nextLong()))
				.putLong("expires_at", System.currentTimeMillis() + EXPIRES_IN_MS)
				.putLong("uid", new Random().nextInt(Integer.MAX_VALUE)).commit();
		if (mLoginListener != null) {
			mLoginListener.onLoginSuccess();
		}
	}

	public void logout() {
		mPrefs.edit().clear().commit();
	}

	public boolean isLogin() {
		return mPrefs.contains("access_token");
	}

	public boolean isAuthorizeValid() {
		return mPrefs.getString("access_token", "").length() > 0;
	}

	public boolean isAuthorizeExpired() {
		return isLogin() && System.currentTimeMillis() >= mPrefs.getLong("expires_at", 0);
	}

	public RennService getRennService() {
		return mService;
	}

	long getUid() {
		return mPrefs.getLong("uid", 0);
	}

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}
}
