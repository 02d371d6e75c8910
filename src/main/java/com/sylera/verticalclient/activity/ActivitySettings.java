package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.net.UpdateManager;
import com.sylera.verticalclient.service.WBJHMessageCheckService;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

/**
 * 设置, a page embedded in SliderActivity. Every switch is a boolean in the "setting" file that
 * defaults to true, the same default its readers use.
 */
public class ActivitySettings extends Activity {

	private SharedPreferences mSettingPreference;
	private Button mBack;
	private View mCheckUpdate;
	private View mFeedback;
	private View mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mSettingPreference = getSharedPreferences("setting", Context.MODE_PRIVATE);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user may have logged in from the side menu while this page stayed open.
		boolean logined = !Preference.getUserInfo(this, Constants.USER_HEX).equals("");
		mAccount.setVisibility(logined ? View.VISIBLE : View.GONE);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		mBack = (Button) findViewById(R.id.action_bar_back);
		mBack.setBackgroundResource(R.drawable.btn_slide);
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(R.string.settings);

		// Only the 2G/3G warning has an id of its own; the other switches are found by their
		// preference key set as the view's tag.
		View root = getWindow().getDecorView();
		bindSwitch((CompoundButton) root.findViewWithTag(Constants.ISPUSHALLOWED), Constants.ISPUSHALLOWED);
		bindSwitch((CompoundButton) root.findViewWithTag(Constants.ISAUTODLWIFI), Constants.ISAUTODLWIFI);
		bindSwitch((CompoundButton) root.findViewWithTag(Constants.ISALLOWED3G), Constants.ISALLOWED3G);
		bindSwitch((CompoundButton) findViewById(R.id.settings_2g_3g_warn), "net2G3Gwarn");

		mCheckUpdate = findViewById(R.id.check_update_btn);
		mFeedback = findViewById(R.id.settings_feedback);
		mAccount = findViewById(R.id.settings_account);
		mBack.setOnClickListener(mClickListener);
		mCheckUpdate.setOnClickListener(mClickListener);
		mFeedback.setOnClickListener(mClickListener);
		mAccount.setOnClickListener(mClickListener);
	}

	private void bindSwitch(CompoundButton button, final String key) {
		button.setChecked(mSettingPreference.getBoolean(key, true));
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Trace.i("settings", key + ":" + isChecked);
				mSettingPreference.edit().putBoolean(key, isChecked).commit();
				// Starts or stops the push fetching the same way LogoActivity does at launch.
				if (Constants.ISPUSHALLOWED.equals(key)) {
					sendBroadcast(new Intent(isChecked ? WBJHMessageCheckService.BEGINACTION
							: WBJHMessageCheckService.CANCELACTION));
				}
			}
		});
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mBack) {
				LocalBroadcastManager.getInstance(ActivitySettings.this).sendBroadcast(new Intent(Constants.SLIDE));
			} else if (v == mCheckUpdate) {
				UpdateManager.checkUpdateManual(ActivitySettings.this, new UpdateManager.OnForceUpdateListener() {
					@Override
					public void onForceUpdate() {
						// 强制升级，退出应用: finishing an embedded page finishes SliderActivity too.
						finish();
					}
				}, new UpdateManager.CheckUpListener() {
					@Override
					public void afterCheck() {
					}
				});
			} else if (v == mFeedback) {
				startActivity(new Intent(ActivitySettings.this, ActivityFeedback.class));
			} else if (v == mAccount) {
				// 注销: SliderActivity shows the logged-out side menu on slide_log_out.
				getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
				mAccount.setVisibility(View.GONE);
				LocalBroadcastManager.getInstance(ActivitySettings.this).sendBroadcast(
						new Intent(Constants.SLIDE_LOG_OUT));
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handed to the hosting SliderActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Activity parentActivity = getParent();
			if (null != parentActivity) {
				parentActivity.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
