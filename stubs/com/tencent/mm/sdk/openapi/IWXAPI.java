package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK: the app's handle on WeChat (made by WXAPIFactory).
 */
public interface IWXAPI {

	/** Hands the answer carried by an intent from WeChat to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
