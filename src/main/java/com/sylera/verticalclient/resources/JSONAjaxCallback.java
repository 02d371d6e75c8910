/*
 * Sends android-query requests whose JSON result is handed to a ResourceCallback, with an optional
 * file cache kept by this class. When caching is on, transform stores each raw body that parsed to
 * JSON in the cache dir. When a later request yields no JSON, callback reads that stored copy
 * back. If there is still nothing, callback builds a fallback object holding result56 and,
 * depending on the status code, a code56 or msg field.
 */
package com.sylera.verticalclient.resources;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.util.Trace;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONAjaxCallback extends AjaxCallback<JSONObject>{
	
	private static final String TAG = "JSONObjectCallback";
	/**
	 * Both flags stay false, so the first and third constructors turn off android-query's own
	 * caches and rely on the manual store in transform.
	 */
	private boolean FILE_CACHE = false;
	private boolean MEM_CACHE = false;
	
	private ResourceCallback mCallback = null;
	/**
	 * Only the first constructor sets this; it gates both the store in transform and the read-back
	 * in callback.
	 */
	private boolean mUseCache = false;
	private File mCacheDir = null;
	
	public JSONAjaxCallback(Context context, ResourceCallback callback, boolean useCache) {
		mCallback = callback;
		mUseCache = useCache;
		mCacheDir = AQUtility.getCacheDir(context);
		// The type must be JSONObject so that super.transform parses the body into a JSONObject.
		type(JSONObject.class).memCache(MEM_CACHE).fileCache(FILE_CACHE);
	}
	
	public JSONAjaxCallback(Context context, ResourceCallback callback, long expire) {
		mCallback = callback;
		mCacheDir = AQUtility.getCacheDir(context);
		// This constructor uses android-query's own file cache with an expiry instead; memCache
		// here is the field inherited from AjaxCallback.
		type(JSONObject.class).memCache(memCache).fileCache(true).expire(expire);
	}
	
	public JSONAjaxCallback(ResourceCallback callback) {
		mCallback = callback;
		type(JSONObject.class).memCache(MEM_CACHE).fileCache(FILE_CACHE);
	}
	
	@Override
	public void callback(String url, JSONObject json, AjaxStatus status) {
		
		// The fallback runs only when the request produced no parsed JSON.
		if(mCallback != null && json == null){
			if(mUseCache){
				File file =  accessFile(mCacheDir, url);
				if(file != null){
					try {
						
						byte[] data = AQUtility.toBytes(new FileInputStream(file));
						
						// If the stored body is a JSON array, the cast throws; that is caught
						// below like a read failure.
						json = (JSONObject)new JSONTokener(new String(data)).nextValue();
						
					} catch (Exception e) {
						e.printStackTrace();
						
						//clear all caches
						AQUtility.cleanCacheAsync(Application56.getInstance());
					}
				}
			}
			if(json == null){
				try {
					
					json = new JSONObject("{result56:\"-2147483648\"}");
					String code = status.getCode() + "";
					// For example, status 204 with an empty body yields result56 plus code56
					// "204". Codes without a case keep only result56.
					switch(status.getCode()){
						case 200:
						case 204:
							json.put("code56", code);
							break;
						case -103:
							// android-query's transform error: a 2xx reply whose body is not JSON.
							json.put("code56", "200");
							break;
						case -101:
						case -102:
							json.put("msg", "暂无网络连接，请检查网络");
							break;
					}
				} catch (Exception e) {
				}
			}
		}
		Trace.i(TAG, json.toString());
		mCallback.GetResourceCallback(json);	
	}
	
	@Override
	protected JSONObject transform(String url, byte[] data, AjaxStatus status) {
		JSONObject result = super.transform(url, data, status);
		if(result != null && !FILE_CACHE && mUseCache){
			// The raw bytes are stored rather than the parsed object, so the read-back reparses
			// exactly the body the server sent.
			AQUtility.store(AQUtility.getCacheFile(mCacheDir, url), data);
		}
		return result;
	}
}
