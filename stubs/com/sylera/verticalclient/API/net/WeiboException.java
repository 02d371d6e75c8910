package com.sylera.verticalclient.API.net;

/**
 * Stand-in for the Weibo sign-in SDK's exception that this package copied: a failed request.
 */
public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
