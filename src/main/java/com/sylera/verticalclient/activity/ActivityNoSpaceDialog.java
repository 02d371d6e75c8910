/*
 * Shows a single-button dialog saying storage ran out for offline caching, plays a warning sound
 * through the shared MomoMedia player and releases that player once the sound finishes; the
 * confirm button only closes the dialog.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.sylera.verticalclient.util.MomoMedia;
import com.sylera.verticalclient.util.Trace;
import com.sylera.weibojianghu.R;

/**
 * 存储空间不足提示, shown as a dialog over whatever is on screen (started with NEW_TASK from the
 * offline service and the offline page).
 */
public class ActivityNoSpaceDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be dropped before setContentView, since Android refuses window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		Trace.i("offline", "no space dialog");

		TextView content = (TextView) findViewById(R.id.layout_content);
		content.setText(R.string.serviceoffline_memoryfailed);
		findViewById(R.id.button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MomoMedia.getInstance(this).play(R.raw.sd_no_space);
		// The completion listener is set on the player after play has started it, so release runs
		// when that sound reaches its end.
		MomoMedia.getInstance(this).getMediaPlayer()
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						MomoMedia.getInstance(ActivityNoSpaceDialog.this).release();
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
