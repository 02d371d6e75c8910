/*
 * Shows the one-time guide screen in portrait; its start button stores first_run_weibojianghu as
 * false in the "settings" preferences, opens SliderActivity with the enteralpha/exitalpha
 * transition and finishes the guide.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

/**
 * 首次启动引导页. The start button marks the first run as done in the "settings" file that
 * LogoActivity reads, then opens the main screen.
 */
public class GuideActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, as Android rejects feature
		// requests after content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.guide);

		findViewById(R.id.startBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Trace.i("guide", "guide finished");
				// commit writes synchronously, so the flag is saved before SliderActivity starts.
				getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
						.putBoolean("first_run_weibojianghu", false).commit();
				Intent intent = new Intent(GuideActivity.this, SliderActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// overridePendingTransition must follow startActivity directly to apply to this
				// switch.
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
				finish();
			}
		});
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
}
