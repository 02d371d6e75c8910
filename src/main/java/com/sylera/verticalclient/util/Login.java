/*
 * Sends account credentials to a remote sign-in endpoint through ResourceManager.postData and
 * reports the outcome through OnLoginResultCallback. A successful response stores the user hex,
 * id, nickname and face URL in preferences before the callback fires. One specific code asks the
 * caller for a verification code, and any other code hands the whole JSON back.
 */
package com.sylera.verticalclient.util;

import android.content.Context;

import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class Login {
	/**
	 * 用户名或密码错误提示
	 */
	public static final String EEROR_LOGIN_NAMEorPWD = "\u7528\u6237\u540d/\u5bc6\u7801\u9519\u8bef";
	private static final String TAG = "Login";	

	public interface OnLoginResultCallback {
		public abstract void onCheckAuthCode();
		public abstract void onCheckTicektResult(boolean isSuccess, String msg);
		public abstract void onLoginError(JSONObject json);
		public abstract void onLoginResult(boolean isSuccess, String msg);
	}

	public static void login(final Context context,String account,String pwd,String code,
			final OnLoginResultCallback onLoginResult) {
		
		// Without a callback nothing is sent, since no result could be delivered.
		if (onLoginResult == null)
			return;
		// A blank account or password is rejected locally with EEROR_LOGIN_NAMEorPWD, and no
		// request is made.
		if (account.equals("") || pwd.equals("")) {
			onLoginResult.onLoginResult(false, EEROR_LOGIN_NAMEorPWD);
			return;
		}

		HashMap<String,Object> param = new HashMap<String,Object>();
		param.put("e", account);
		param.put("p", pwd);
		param.put("d", "56.com");
		param.put("u",ClientInfo.getClientInfoLogin(context));
		// The verification code is only sent when non-empty; after onCheckAuthCode, calling login
		// again with that code adds it as icode.
		if(!"".equals(code))
			param.put("icode", URLEncoder.encode(code));
		param.put("captcha_type", "56_login");
		// Only the parameter names are traced, so the password value is not written to the log.
		Trace.i(TAG, "login params " + param.keySet());
		ResourceManager.postData(context, "https://www.renren.com/t-signin2", param, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object readObject) {
				Trace.i(TAG, "auto login" + readObject.toString());
				JSONObject json = (JSONObject) readObject;
				String code = json.optString("code");
				if ("1".equals(code)) {
					String user_hex = json.optString("user_hex");
					String userId = json.optString("userid");
					String userNick = json.optString("nickname");
					String userPhotoUrl = json.optString("ufaceurl");
					Preference.setPreferenceInfo("userInfo", context, "user_hex", user_hex);
					Preference.setPreferenceInfo("userInfo", context, "userid", userId);
					// The literal text "null" is replaced with an empty nickname before it is
					// stored.
					userNick = userNick==null||userNick.equals("null")?"":userNick;
					Preference.setUserInfo(context, "nickname", userNick);
					userPhotoUrl = userPhotoUrl==null||userPhotoUrl.equals("")?"":userPhotoUrl;
					Preference.setUserInfo(context, "ufaceurl", userPhotoUrl);
					onLoginResult.onLoginResult(true, user_hex);
				} else if("-100512".equals(code)){
					// This response code leads to onCheckAuthCode instead of onLoginError.
					onLoginResult.onCheckAuthCode();
				} else {
					onLoginResult.onLoginError(json);
				}
			}
		});
	}
}
