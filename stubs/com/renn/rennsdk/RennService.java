package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.param.GetLoginUserParam;
import com.renn.rennsdk.param.PutShareUrlParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Renren SDK's request service: no such service is reachable here. It answers,
 * on the main thread as the service would, with the signed-in stand-in account and accepts a
 * shared link while that account's sign-in holds.
 */
public class RennService {

	private final RennClient mClient;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	RennService(RennClient client) {
		mClient = client;
	}

	public void sendAsynRequest(final RennParam param, final RennExecutor.CallBack callBack) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mClient.isLogin() || mClient.isAuthorizeExpired()) {
					callBack.onFailed("invalid_token", "not signed in");
					return;
				}
				JSONObject response = new JSONObject();
				try {
					if (param instanceof GetLoginUserParam) {
						response.put("id", mClient.getUid());
						response.put("name", "renren" + mClient.getUid());
					} else if (param instanceof PutShareUrlParam) {
						String url = ((PutShareUrlParam) param).getUrl();
						if (url == null || url.length() == 0) {
							callBack.onFailed("invalid_request", "no url");
							return;
						}
						response.put("url", url);
						response.put("ownerId", mClient.getUid());
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				callBack.onSuccess(new RennResponse(response));
			}
		});
	}
}
