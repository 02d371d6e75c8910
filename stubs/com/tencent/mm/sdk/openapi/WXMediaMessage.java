package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a shared video page.
 */
public class WXMediaMessage {

	public String videoUrl;
	public String title;
	public String description;
}
