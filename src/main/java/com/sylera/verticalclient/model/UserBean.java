/*
 * Holds a user's id, hex value and password in public fields, with getters returning them
 * unchanged.
 */
package com.sylera.verticalclient.model;

public class UserBean {
	public String mUserId;
	public String mUserHex;
	public String mUserPassword;

	public String getUserId() {
		return mUserId;
	}

	public String getUserHex() {
		return mUserHex;
	}

	public String getUserPassword() {
		return mUserPassword;
	}
}
