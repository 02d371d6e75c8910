package com.sylera.verticalclient.API.net;

/**
 * Request Token Instance.
 *
 */
public class RequestToken extends Token {

	/**
	 * Instantiates a new Request Token instance.
	 * 
	 * @param authResult the "access_token" string.
	 */
	public RequestToken(String authResult) {
		// Adds no state of its own. The string is passed to Token unchanged.
		super(authResult);
	}

}
