package com.sylera.verticalclient.API.net;

/**
 * Stand-in for the Weibo sign-in SDK's error of its sign-in dialog that this package copied.
 */
public class DialogError extends Throwable {
}
