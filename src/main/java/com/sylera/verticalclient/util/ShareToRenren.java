/*
 * Wraps one shared RennClient to bind a user account, check whether it is bound, fetch the
 * logged-in user's name and share a URL. getInstance must be called first: it stores the latest
 * context in a static field and creates and initializes the shared client if none exists yet, and
 * every other method reads both. bind logs in through the client; on success it broadcasts an
 * action, fetches the nickname and notifies the listener. getUserNick caches the name in the "sdk"
 * preferences, and the success toast in shareUrl reads it back. Requests run asynchronously, and
 * failures are logged rather than thrown.
 */
package com.sylera.verticalclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.RennService;
import com.renn.rennsdk.param.GetLoginUserParam;
import com.renn.rennsdk.param.PutShareUrlParam;

import org.json.JSONException;

public class ShareToRenren {

	public static final String SHARE_TAG = "ShareToRenren";
	private static Context mContext;
	private static RennClient rennClient;
	private static ShareToRenren instance;

	public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";
	public static final String RENREN_API_KEY = "YOUR_RENREN_API_KEY";
	public static final String RENREN_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";

	/**
	 * ~~~~~~~~~~~~~~~~~~~~~~~~~用户接口~~~~~~~~~~~~~~~~~~~~~~
	 */

	private ShareToRenren(Context context) {
	}

	/**
	 * Each call replaces the static context, even when the instance already exists, so callbacks
	 * use whichever context was passed last.
	 */
	public static ShareToRenren getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new ShareToRenren(context);
		}

		if (rennClient == null) {
			try {
				rennClient = RennClient.getInstance(context);
				rennClient.init(RENREN_APP_ID, RENREN_API_KEY, RENREN_SECRET_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return instance;
	}

	/**
	 * 绑定
	 */
	public void bind(final OnBindListener onBindListener) {
		try {
			// Expired or invalid authorizations are cleared with logout before login, so the login
			// below asks for a fresh authorization.
			if (rennClient.isAuthorizeExpired()) {
				Trace.d(SHARE_TAG, "绑定前：认证过期");
				rennClient.logout();
			}
			if (!rennClient.isAuthorizeValid()) {
				Trace.d(SHARE_TAG, "绑定前：认证不可用");
				rennClient.logout();
			}
			// Scope and token type are set before login so that this login request uses them.
			rennClient
					.setScope("read_user_blog read_user_photo read_user_status read_user_album read_user_comment read_user_share publish_blog publish_share send_notification photo_upload status_update create_album publish_comment publish_feed");
			rennClient.setTokenType("mac");
			rennClient.setLoginListener(new RennClient.LoginListener() {
				@Override
				public void onLoginSuccess() {
					Trace.d(SHARE_TAG, "绑定成功");
					Intent intent = new Intent();
					// The broadcast goes out before the nickname request and the listener
					// callback.
					intent.setAction("continue_share_renren");
					mContext.sendBroadcast(intent);

					getUserNick();
					onBindListener.onBindSuccess();
				}

				@Override
				public void onLoginCanceled() {
					onBindListener.onBindCancel();
				}
			});

			// login needs an Activity, so the context last given to getInstance must be one.
			// Otherwise the cast throws, and the catch reports onBindCancel.
			rennClient.login((Activity) mContext);
		} catch (Exception e) {
			onBindListener.onBindCancel();
			e.printStackTrace();
		}
	}

	public static interface OnBindListener {
		public void onBindSuccess();

		public void onBindCancel();
	}

	/**
	 * 解绑
	 */
	public void unbind() {
		try {
			rennClient.logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否已绑定该平台
	 */
	public boolean isBindValid() {
		boolean isBindValid = false;
		try {
			// All three checks must pass. Any exception, including one from a null client, leaves
			// the result false.
			isBindValid = rennClient.isLogin() && !rennClient.isAuthorizeExpired()
					&& rennClient.isAuthorizeValid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isBindValid;
	}

	/**
	 * 获取昵称
	 */
	public void getUserNick() {
		// Does nothing when not bound. The name arrives later in the callback, not as a return
		// value.
		if (isBindValid()) {
			try {
				GetLoginUserParam getUserNickParam = new GetLoginUserParam();

				RennService rennService = rennClient.getRennService();
				if (rennService != null) {
					rennService.sendAsynRequest(getUserNickParam, new RennExecutor.CallBack() {

						@Override
						public void onSuccess(RennResponse response) {
							String nick = "";
							try {
								// If the name field is missing, nick stays the empty string, which
								// is still non-null and so is stored.
								nick = response.getResponseObject().getString("name");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Trace.d(SHARE_TAG, "获取人人昵称成功：" + nick);

							if (nick != null) {
								Preference.setPreferenceInfo("sdk", mContext, "renren_nick", nick);
							}
						}

						@Override
						public void onFailed(String errorCode, String errorMessage) {
							Trace.d(SHARE_TAG, "获取人人昵称失败：" + "errorMessage：" + errorMessage);
						}

					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * ~~~~~~~~~~~~~~~~~~~~~~~~~分享接口~~~~~~~~~~~~~~~~~~~~~~
	 */

	/**
	 * 应用分享
	 * 
	 * @param url
	 */
	public void shareUrl(String url) {
		// When not bound, no request is sent and no toast is shown.
		if (isBindValid()) {
			try {
				PutShareUrlParam param = new PutShareUrlParam();
				param.setUrl(url);

				RennService rennService = rennClient.getRennService();
				if (rennService != null) {
					rennService.sendAsynRequest(param, new RennExecutor.CallBack() {

						@Override
						public void onSuccess(RennResponse response) {
							String nick = Preference.getPreferenceInfo("sdk", mContext,
									"renren_nick");
							// With a cached nick "abc" the toast reads "abc分享成功". With none
							// cached, or an empty one, it reads "分享成功".
							if (!TextUtils.isEmpty(nick)) {
								Toast.makeText(mContext, nick + "分享成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
							}
							Trace.d(SHARE_TAG, "分享成功,response: " + response);
						}

						@Override
						public void onFailed(String errorCode, String errorMessage) {
							Toast.makeText(mContext, "分享失败:" + errorMessage, Toast.LENGTH_SHORT).show();
							Trace.d(SHARE_TAG, "分享失败：" + errorMessage);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
