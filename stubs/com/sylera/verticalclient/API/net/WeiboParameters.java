package com.sylera.verticalclient.API.net;

/**
 * Stand-in for the Weibo sign-in SDK's request parameters that this package copied.
 */
public class WeiboParameters {
}
