/*
 * Runs the authorization flow of one share account, chosen from the intent, and closes itself when
 * the flow reports back. Sina Weibo and QQ save their token and nick in the "sdk" preferences
 * through Preference and then broadcast their continue action, while Renren keeps its own state
 * and broadcast inside ShareToRenren. Every callback handled here ends in onBound or onBindFailed,
 * which toast and finish.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.ShareToOther;
import com.sylera.verticalclient.util.ShareToRenren;
import com.sylera.verticalclient.util.Trace;
import com.sylera.verticalclient.view.SharePopup;
import com.sylera.weibojianghu.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import org.json.JSONObject;

/**
 * 绑定分享账号. The extra share_type (Constants.SHARE_TYPE_*) picks the account. After the bind
 * the tokens and nick are in the "sdk" preferences and continue_share_* tells the player to go on
 * with its share; the screen then closes.
 */
public class ActivityShareBind extends Activity {

	private static final String TAG = "ActivityShareBind";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_bind);

		Button back = (Button) findViewById(R.id.action_bar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.action_bar_title);

		// A missing extra, or any value other than the Sina and QZone types, falls through to the
		// Renren flow, so the title and a bind flow are always set.
		int shareType = getIntent().getIntExtra(Constants.SHARE_TYPE, Constants.SHARE_TYPE_RENREN);
		if (shareType == Constants.SHARE_TYPE_SINAWEIBO) {
			title.setText(R.string.account_bind_2_sina_weibo_label);
			bindSina();
		} else if (shareType == Constants.SHARE_TYPE_QZONE) {
			title.setText(R.string.account_bind_2_qq_label);
			bindQzone();
		} else {
			title.setText(R.string.account_bind_2_renren_label);
			bindRenren();
		}
	}

	private void bindRenren() {
		// ShareToRenren sends continue_share_renren itself.
		ShareToRenren.getInstance(this).bind(new ShareToRenren.OnBindListener() {
			@Override
			public void onBindSuccess() {
				onBound(null);
			}

			@Override
			public void onBindCancel() {
				onBindFailed();
			}
		});
	}

	private void bindSina() {
		Weibo weibo = Weibo.getInstance(SharePopup.CONSUMER_KEY, SharePopup.REDIRECT_URL);
		weibo.authorize(this, new Weibo.AuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// The Sina Bundle keys access_token and userName become the stored token and nick,
				// and both are saved before onBound sends continue_share_sina.
				Preference.setPreferenceInfo("sdk", ActivityShareBind.this, Constants.SINA_TOKEN_BIND,
						values.getString("access_token"));
				Preference.setPreferenceInfo("sdk", ActivityShareBind.this, Constants.SINA_NICK,
						values.getString("userName"));
				onBound(Constants.CONTINUE_SHARE_SINA);
			}
		});
	}

	private void bindQzone() {
		Tencent tencent = Tencent.createInstance(ShareToOther.QQ_APP_ID, this);
		tencent.login(this, new IUiListener() {
			@Override
			public void onComplete(JSONObject response) {
				// optString yields "" for an absent key, and an empty QZone token is what
				// ActivityShareUnbind reads as not bound.
				Preference.setPreferenceInfo("sdk", ActivityShareBind.this, Constants.QZONE_TOKEN_BIND,
						response.optString("access_token"));
				Preference.setPreferenceInfo("sdk", ActivityShareBind.this, Constants.QZONE_NICK,
						response.optString("nickname"));
				onBound(Constants.CONTINUE_SHARE_QZONE);
			}

			@Override
			public void onError(String message) {
				Trace.d(TAG, "QQ空间绑定失败：" + message);
				onBindFailed();
			}
		});
	}

	/**
	 * continueAction is null when the bind already sent it.
	 */
	private void onBound(String continueAction) {
		// The toast and finish run whether or not a broadcast was sent, so every successful flow
		// closes the screen the same way.
		if (continueAction != null) {
			sendBroadcast(new Intent(continueAction));
		}
		Toast.makeText(this, R.string.bind_ok, Toast.LENGTH_SHORT).show();
		finish();
	}

	private void onBindFailed() {
		// Nothing stored is cleared here, so a failed attempt leaves the saved tokens as they
		// were.
		Toast.makeText(this, R.string.bind_fail, Toast.LENGTH_SHORT).show();
		finish();
	}
}
