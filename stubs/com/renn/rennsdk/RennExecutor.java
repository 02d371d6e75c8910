package com.renn.rennsdk;

/**
 * Stand-in for the Renren SDK: holds the callback of an asynchronous request.
 */
public interface RennExecutor {

	interface CallBack {
		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
