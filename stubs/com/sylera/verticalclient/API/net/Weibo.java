package com.sylera.verticalclient.API.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Stand-in for the Weibo sign-in SDK's client that this package copied: no such service is
 * reachable here. It is signed in at once with a made-up access token; a request made with a token
 * is accepted and answered with what was asked, one without fails.
 */
public class Weibo {

	private Token mAccessToken = new Token(Long.toHexString(new Random().nextLong()));

	public Token getAccessToken() {
		return mAccessToken;
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			Token token) throws WeiboException {
		if (token == null) {
			throw new WeiboException("not signed in");
		}
		try {
			return new JSONObject().put("url", url).put("method", httpMethod).toString();
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
