/*
 * Static entry points that start asynchronous android-query requests, each wrapping the caller's
 * ResourceCallback in a JSONAjaxCallback. A null callback is only logged, and no request is sent.
 */
package com.sylera.verticalclient.resources;

import android.content.Context;

import com.sylera.verticalclient.util.Trace;

import java.util.Map;

public class ResourceManager{
	private static final String TAG= "ResourceManager";

	//获取json统一接口
	public final static  void getJSONObject(Context mContext,String url,boolean useCache,ResourceCallback callBack){
		
		if(callBack == null){
			Trace.e(TAG, "the callback is null!");
		}else{
			// useCache turns on JSONAjaxCallback's manual file cache and its fallback read.
			JSONAjaxCallback ajaxCallback = new JSONAjaxCallback(mContext,callBack,useCache);
			ajaxCallback.url(url);
			ajaxCallback.async(mContext);
		}
		
	}
	
	public final static  void getJSONObject(Context mContext,String url,long expire,ResourceCallback callBack){
		
		if(callBack == null){
			Trace.e(TAG, "the callback is null!");
		}else{
			// The expire value is handed to android-query's own file cache.
			JSONAjaxCallback ajaxCallback = new JSONAjaxCallback(mContext,callBack,expire);
			ajaxCallback.url(url);
			ajaxCallback.async(mContext);
		}
		
	}
	
	public final static  void postData(Context mContext,String url, Map<String, Object> params,ResourceCallback callBack){
		
		if(callBack == null){
			Trace.e(TAG, "the callback is null!");
		}else{
			// Setting params makes android-query send a POST, and this constructor enables no
			// caching.
			JSONAjaxCallback ajaxCallback = new JSONAjaxCallback(callBack);
			ajaxCallback.params(params);
			ajaxCallback.url(url);
			ajaxCallback.async(mContext);
		}
		
	}
}
