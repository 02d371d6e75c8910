/*
 * Lists the Renren, Sina Weibo and QZone share accounts with their stored nicks and lets each be
 * unbound. Sina and QZone count as bound while their token in the "sdk" preferences is non-empty,
 * Renren while ShareToRenren reports a valid bind. showAccounts redraws all three rows from that
 * state in onResume and after each unbind.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.ShareToRenren;
import com.sylera.weibojianghu.R;

/**
 * 分享设置: shows the nick of each bound share account; its button unbinds it.
 */
public class ActivityShareUnbind extends Activity {

	private TextView mRenrenText;
	private TextView mSinaText;
	private TextView mQzoneText;
	private Button mRenrenBtn;
	private Button mSinaBtn;
	private Button mQzoneBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_unbind);
		((TextView) findViewById(R.id.action_bar_title)).setText(R.string.settings_share);
		mRenrenText = (TextView) findViewById(R.id.share_item_text_renren);
		mSinaText = (TextView) findViewById(R.id.share_item_text_sina);
		mQzoneText = (TextView) findViewById(R.id.qzone);
		mRenrenBtn = (Button) findViewById(R.id.share_item_btn_renren);
		mSinaBtn = (Button) findViewById(R.id.share_item_btn_sina);
		mQzoneBtn = (Button) findViewById(R.id.landqq);

		// One listener serves the back button and all three unbind buttons; any view that is not
		// an unbind button is taken as back.
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mRenrenBtn) {
					ShareToRenren.getInstance(ActivityShareUnbind.this).unbind();
				} else if (v == mSinaBtn) {
					// Blanking the token is what makes showAccounts treat Sina as unbound; the
					// nick is blanked along with it.
					Preference.setPreferenceInfo("sdk", ActivityShareUnbind.this, Constants.SINA_TOKEN_BIND, "");
					Preference.setPreferenceInfo("sdk", ActivityShareUnbind.this, Constants.SINA_NICK, "");
				} else if (v == mQzoneBtn) {
					Preference.setPreferenceInfo("sdk", ActivityShareUnbind.this, Constants.QZONE_TOKEN_BIND, "");
					Preference.setPreferenceInfo("sdk", ActivityShareUnbind.this, Constants.QZONE_NICK, "");
				} else {
					finish();
					// Back returns before showAccounts, since only an unbind changes what the rows
					// show.
					return;
				}
				showAccounts();
			}
		};
		findViewById(R.id.action_bar_back).setOnClickListener(click);
		mRenrenBtn.setOnClickListener(click);
		mSinaBtn.setOnClickListener(click);
		mQzoneBtn.setOnClickListener(click);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up accounts bound while another screen was on top.
		showAccounts();
	}

	private void showAccounts() {
		showAccount(mRenrenText, mRenrenBtn, ShareToRenren.getInstance(this).isBindValid(),
				Constants.RENREN_NICK, R.string.share_unrenren);
		showAccount(mSinaText, mSinaBtn,
				!"".equals(Preference.getPreferenceInfo("sdk", this, Constants.SINA_TOKEN_BIND)),
				Constants.SINA_NICK, R.string.share_unsina);
		showAccount(mQzoneText, mQzoneBtn,
				!"".equals(Preference.getPreferenceInfo("sdk", this, Constants.QZONE_TOKEN_BIND)),
				Constants.QZONE_NICK, R.string.share_unqzone);
	}

	/**
	 * A bound account shows its nick and can be unbound; otherwise the "not bound" text shows.
	 */
	private void showAccount(TextView text, Button button, boolean bound, String nickKey, int unboundText) {
		if (bound) {
			text.setText(Preference.getPreferenceInfo("sdk", this, nickKey));
		} else {
			text.setText(unboundText);
		}
		// A disabled button stops an unbound account from being unbound again; for example a Sina
		// token of "" shows share_unsina with its button disabled.
		button.setEnabled(bound);
	}
}
