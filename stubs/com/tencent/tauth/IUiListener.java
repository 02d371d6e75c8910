package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ/QZone SDK: receives the answer to a sign-in or a share.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(String message);
}
