/*
 * Keeps one static Sina token string; sinaToken stores the given value in mSinaToken and returns
 * it.
 */
package com.sylera.verticalclient.util;

public class APIShareUtils {
	
	public static String mSinaToken=null;
	public static String sinaToken(String value){
		mSinaToken=value;
		return mSinaToken;
	}
}
