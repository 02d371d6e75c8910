/*
 * Single-method listener that receives each request's JSON result.
 */
package com.sylera.verticalclient.resources;

public interface ResourceCallback {
	public void GetResourceCallback(Object  httpResult);

}
