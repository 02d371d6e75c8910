package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: the base of a request the app sends to WeChat.
 */
public abstract class BaseReq {
}
