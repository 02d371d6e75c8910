package com.renn.rennsdk;

import org.json.JSONObject;

/**
 * Stand-in for the Renren SDK: the answer to a request.
 */
public class RennResponse {

	private final JSONObject mResponseObject;

	RennResponse(JSONObject responseObject) {
		mResponseObject = responseObject;
	}

	public JSONObject getResponseObject() {
		return mResponseObject;
	}

	@Override
	public String toString() {
		return mResponseObject.toString();
	}
}
