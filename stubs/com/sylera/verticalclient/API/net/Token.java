package com.sylera.verticalclient.API.net;

/**
 * Stand-in for the Weibo sign-in SDK's token class that this package copied: holds the
 * "access_token" string.
 */
public class Token {

	protected String mToken;

	public Token(String token) {
		mToken = token;
	}
}
