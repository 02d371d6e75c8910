package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: the answer WeChat hands back to the app's WXEntryActivity.
 */
public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
