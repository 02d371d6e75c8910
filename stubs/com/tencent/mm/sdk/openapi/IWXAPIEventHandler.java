package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: what receives the requests and answers from WeChat.
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
