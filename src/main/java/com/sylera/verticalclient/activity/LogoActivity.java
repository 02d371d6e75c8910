/*
 * Splash screen that, on creation, registers the client with the server until one request
 * succeeds, tells the push service to start or stop according to the saved "push" setting, and
 * arms the push-fetch alarm once per process. If the application flags a forced update, a dialog
 * that cannot be cancelled blocks the app, and confirming it only finishes this screen. Otherwise
 * a START message posted one second later makes the handler open the guide on first run or the
 * slider afterwards, then finish.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceCallback;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.service.StartupEventReceiver;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

import org.json.JSONObject;

public class LogoActivity extends Activity{

	/**
	 * Message code posted with a one-second delay from onCreate; the handler treats it as the
	 * signal to leave the splash.
	 */
	public static final int START = 1;

	private AlertDialog alertDialog;
	SharedPreferences settingsPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_logo);
		
		activeClient();
		// The field must be loaded before checkPush, which reads the "push" flag from it;
		// activeClient opens its own copy of the same file.
		settingsPreferences = getSharedPreferences("setting", 0);
		checkPush();
		// 判断是否强制更新
		boolean isForceUpdate = judgeForceUpdate();

		if (!isForceUpdate) {
			// Scheduled only when no forced-update dialog is showing, so a blocked start never
			// moves past the splash.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(START), 1000);
		}
	}
	
	private void checkPush() {
		// Push defaults to on when the user has never saved a choice.
		boolean pushAllowed = settingsPreferences.getBoolean("push",true);
		if (pushAllowed) {
			Trace.i("begin push", "begin push");
			this.sendBroadcast(new Intent("com.sylera.verticalclient.service.BEGIN_PUSH_MESSAGE"));
		}else{
			Trace.i("begin unpush", "begin unpush");
			this.sendBroadcast(new Intent("com.sylera.verticalclient.service.UN_PUSH_MESSAGE"));
		}
		// The static flag stops repeat launches in the same process from arming the alarm again;
		// it is set right after the alarm is armed.
		if (StartupEventReceiver.isStarting) {
			Trace.i("StartupEventReceiver is Starting");
		} else {
			Trace.i("StartupEventReceiver is not Starting");
			Tools.setFetchPushMessageAlarmManager(this);
			StartupEventReceiver.isStarting = true;
		}
	}
	
	private void activeClient(){
		SharedPreferences settingsPreferences = getSharedPreferences("setting", 0);
		// Activation is requested on every launch until a successful reply has stored true.
		boolean active = settingsPreferences.getBoolean("active_client_56", false);
		if (!active) {
			String url = ProtocolManager.getActiveClientUrl(this);
			ResourceManager.getJSONObject(getApplicationContext(), url, false, new ResourceCallback() {
				@Override
				public void GetResourceCallback(Object json) {
					JSONObject object = (JSONObject) json;
					// Success is an "error" object whose "code" is 0; an "error" object with no
					// "code" also counts, since optInt returns 0 when the key is absent.
					if (object.has("error")) {
						JSONObject result = object.optJSONObject("error");
						if (result != null) {
							int code = result.optInt("code");
							if (code == 0) {
								Editor setEditor = settingsPreferences.edit();
								setEditor.putBoolean("active_client_56", true);
								setEditor.commit();
								return;
							}
						}
					}
					// Any other reply stores false, so the next launch tries again.
					settingsPreferences.edit().putBoolean("active_client_56", false).commit();
				}
			});
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Intent intent = new Intent();
			switch (msg.what) {
			case START:
				// The first-run flag defaults to true, so with no stored value the guide is shown.
				boolean isFirstStart = LogoActivity.this.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("first_run_weibojianghu", true);
				if (isFirstStart) {
					// 首次启动
					intent = new Intent(LogoActivity.this, GuideActivity.class);
				} else {
					// 非首次启动
					intent = new Intent(LogoActivity.this, SliderActivity.class);
				}

				break;
			default:
				break;
			}

			// If the target activity is already in the task, the activities above it are removed
			// rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			LogoActivity.this.startActivity(intent);
			LogoActivity.this.overridePendingTransition(
					R.anim.enteralpha, R.anim.exitalpha);
			// Finishing removes the splash, so Back from the next screen does not return here.
			LogoActivity.this.finish();
		}
	};

	private boolean judgeForceUpdate() {

		boolean forceUpdate = false;

		// The update is forced only when both static flags are set.
		if (Application56.isUpdate && Application56.isDownForceClose) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.warning));
			builder.setMessage(R.string.is_update);
			builder.setPositiveButton(getString(R.string.confirm),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (null != alertDialog && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
							LogoActivity.this.finish();
						}
					});
			alertDialog = builder.create();

			// Back cannot dismiss it; only the confirm button closes it, and that finishes the
			// activity.
			alertDialog.setCancelable(false);
			alertDialog.show();

			// True tells onCreate to skip scheduling START.
			forceUpdate = true;
		}

		return forceUpdate;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// A START still pending when the splash goes away (Back) must not open the next screen.
		mHandler.removeMessages(START);
		super.onDestroy();
	}
}
