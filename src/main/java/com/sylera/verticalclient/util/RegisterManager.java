package com.sylera.verticalclient.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册参数
 */
public class RegisterManager {

	/**
	 * Blank text counts as empty, as the field checks in RegisterActivity trim before comparing.
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * The form posted to the register endpoint. "account" is read back by RegisterActivity after
	 * a successful registration.
	 */
	public static Map<String, Object> initRegisterParams(Context context, String account, String pwd,
			String verifyCode, String nickname) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("password", pwd);
		params.put("nickname", nickname);
		params.put("icode", verifyCode);
		params.put("captcha_type", "56_reg");
		params.put("u", ClientInfo.getClientInfoLogin(context));
		return params;
	}
}
