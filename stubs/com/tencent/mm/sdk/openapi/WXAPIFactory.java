package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK. WeChat itself is not here: the handle accepts a share at once and
 * hands its answer back the way WeChat does, as an intent to the app's
 * <package>.wxapi.WXEntryActivity, which passes it to handleIntent.
 */
public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "wx_err_code";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext());
	}

	private static class Api implements IWXAPI {

		private final Context mContext;

		Api(Context context) {
			mContext = context;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				if (send.message == null) {
					return false;
				}
				Log.d("WXAPI", "shared to scene " + send.scene + ": " + send.message.title + " "
						+ send.message.videoUrl);
			}
			Intent intent = new Intent();
			intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
			intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}
	}
}
