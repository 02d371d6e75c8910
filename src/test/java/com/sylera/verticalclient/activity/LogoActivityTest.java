/*
 * Starts the splash activity from the launcher intent and follows where it leads: on the first run
 * through GuideActivity to the slider's home list, on a later run straight to SliderActivity. The
 * splash helper advances the main looper one second and takes the next started activity, which is
 * how each test sees the splash's delayed step. The first test also checks the start-up side
 * effects: the active flag in the "setting" preferences and the push-start broadcast.
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.SliderPages;
import com.sylera.weibojianghu.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class LogoActivityTest {

	@Test
	public void firstRunGoesThroughTheGuideToTheHomeList_laterRunsStraightToTheSlider() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(LogoActivity.class, launch).setup();
		// Waits for the flag before reading the broadcasts, since both come after start-up.
		AppRunner.waitFor(() -> app.getSharedPreferences("setting", 0).getBoolean("active_client_56", false));
		boolean pushStarted = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// The flag turns true once any recorded broadcast carries the push action and then
			// stays true.
			pushStarted |= "com.sylera.verticalclient.service.BEGIN_PUSH_MESSAGE".equals(i.getAction());
		}
		assertTrue(pushStarted);
		Intent next = splash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.findViewById(R.id.startBtn).performClick();
		// The start button clears the first-run flag in the "settings" preferences, and the second
		// launch below skips the guide.
		assertFalse(app.getSharedPreferences("settings", 0).getBoolean("first_run_weibojianghu", true));
		next = shadowOf(app).getNextStartedActivity();
		SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, next).setup().get();
		ActivityHome home = (ActivityHome) SliderPages.page(slider);
		// Waits until the home list holds twelve rows from the server before reading the first
		// title.
		SliderPages.waitForRows(home, 12);
		assertEquals("江湖小剧场 第25期 江湖再见", SliderPages.rowText(home, 0, R.id.video_title));
		AppRunner.waitFor(() -> ((TextView) home.findViewById(R.id.channel_directions)).getText().toString().startsWith("每周二、周五更新"));

		Robolectric.buildActivity(LogoActivity.class, launch).setup();
		assertEquals(SliderActivity.class.getName(), splash().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNoScreenAfterwards() {
		ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
		logo.get().onBackPressed();
		assertTrue(logo.get().isFinishing());
		// The finished splash is destroyed before the looper advances, and the check below shows
		// that its pending step then starts nothing.
		logo.pause().stop().destroy();
		assertNull(splash());
	}

	/** Lets the splash's second pass and gives what it opens. */
	private static Intent splash() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
