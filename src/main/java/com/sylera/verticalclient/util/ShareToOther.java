package com.sylera.verticalclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylera.verticalclient.activity.ActivityShareBind;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import org.json.JSONObject;

/**
 * Shares a video to Sina Weibo, QZone and WeChat. The results of the Sina and QZone shares are
 * sent as broadcasts (share_sina_success, share_qzone_success, sina_token_expired,
 * renren_share_failed for every failure); WeChat answers through WXEntryActivity.
 */
public class ShareToOther {

	public static final String SHARE_TAG = "ShareToOther";
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String WEIXIN_APP_ID = "YOUR_WX_APP_ID";

	private Activity mActivity;

	public ShareToOther(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 分享到新浪微博. An expired token is dropped and the bind screen opens again; after the new
	 * bind the player shares again on continue_share_sina.
	 */
	public void ShareSina(Weibo weibo, String token, String text, String visible, String webUrl,
			String picUrl, String lat, String lon, final Activity activity) {
		weibo.upload(token, text + " " + webUrl, visible, picUrl, lat, lon, new Weibo.RequestListener() {
			@Override
			public void onComplete(String response) {
				Trace.d(SHARE_TAG, "新浪微博分享成功：" + response);
				activity.sendBroadcast(new Intent(Constants.SHARE_SINA_SUCCESS));
			}

			@Override
			public void onError(int code, String message) {
				Trace.d(SHARE_TAG, "新浪微博分享失败：" + code + " " + message);
				if (code == Weibo.ERROR_TOKEN_EXPIRED) {
					Preference.setPreferenceInfo("sdk", activity, Constants.SINA_TOKEN_BIND, "");
					activity.sendBroadcast(new Intent(Constants.SINA_TOKEN_EXPIRED));
					openBind(Constants.SHARE_TYPE_SINAWEIBO);
				} else {
					activity.sendBroadcast(new Intent(Constants.SHARE_FAILED));
				}
			}
		});
	}

	/**
	 * The Sina sign-in finishes inside ActivityShareBind and opens no other app, so no result comes
	 * back here; only logged.
	 */
	public void handleSsoSina(int requestCode, int resultCode, Intent data) {
		Trace.d(SHARE_TAG, "handleSsoSina " + requestCode + " " + resultCode);
	}

	/**
	 * 分享到QQ空间. Without a bound account the bind screen opens instead; after the bind the
	 * player shares again on continue_share_qzone.
	 */
	public void shareToQQ(final Activity activity, String title, String picUrl, String webUrl,
			String description) {
		String token = Preference.getPreferenceInfo("sdk", activity, Constants.QZONE_TOKEN_BIND);
		if ("".equals(token)) {
			openBind(Constants.SHARE_TYPE_QZONE);
			return;
		}
		Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity);
		tencent.setAccessToken(token);
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("imageUrl", picUrl);
		params.putString("targetUrl", webUrl);
		params.putString("summary", description);
		tencent.shareToQzone(activity, params, new IUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				Trace.d(SHARE_TAG, "QQ空间分享成功：" + response);
				activity.sendBroadcast(new Intent(Constants.SHARE_QZONE_SUCCESS));
			}

			@Override
			public void onError(String message) {
				Trace.d(SHARE_TAG, "QQ空间分享失败：" + message);
				activity.sendBroadcast(new Intent(Constants.SHARE_FAILED));
			}
		});
	}

	/**
	 * 分享到微信好友
	 */
	public void ShareWeixinVideo(Context context, String webUrl, String picUrl, String title,
			String description) {
		shareWeixin(context, webUrl, title, description, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void ShareWeixinQuanVideo(Context context, String webUrl, String picUrl, String title,
			String description) {
		shareWeixin(context, webUrl, title, description, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void shareWeixin(Context context, String webUrl, String title, String description,
			int scene) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, false);
		WXMediaMessage msg = new WXMediaMessage();
		msg.videoUrl = webUrl;
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		if (!api.sendReq(req)) {
			context.sendBroadcast(new Intent(Constants.SHARE_FAILED));
		}
	}

	private void openBind(int shareType) {
		Intent intent = new Intent(mActivity, ActivityShareBind.class);
		intent.putExtra(Constants.SHARE_TYPE, shareType);
		mActivity.startActivity(intent);
	}
}
