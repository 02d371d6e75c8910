package com.sylera.verticalclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.activity.ActivitySettings;
import com.sylera.verticalclient.activity.DetailActivity;
import com.sylera.verticalclient.activity.LogoActivity;
import com.sylera.verticalclient.activity.SliderActivity;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.weibojianghu.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push chain: fetch alarm, PUSH_MESSAGE receiver, fetch service and its notification (messages: m| rows of videosite.txt). */
@RunWith(AppRunner.class)
public class PushMessageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one fetch alarm: first in 10 s, then every PUSH_DURATION, broadcasting PUSH_MESSAGE. */
	private ScheduledAlarm fetchAlarm(long before) {
		List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC, alarm.type);
		assertTrue(alarm.triggerAtTime >= before + 10000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10000);
		assertEquals(StartupEventReceiver.PUSH_DURATION, alarm.interval);
		assertEquals(WBJHMessageCheckService.ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		return alarm;
	}

	/** Runs the service as the receiver starts it and waits for the notification it posts. */
	private Notification fetch() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		final ShadowNotificationManager shadow = shadowOf(manager);
		Robolectric.buildService(WBJHMessageCheckService.class).create().startCommand(0, 1);
		AppRunner.waitFor(() -> shadow.size() > 0);
		return shadow.getNotification(R.drawable.icon_clear_cache);
	}

	private long timestamp() {
		return app.getSharedPreferences("settings", Context.MODE_PRIVATE).getLong("timestamp", 0);
	}

	private static long sendTime(String yyyyMMddHHmm) throws Exception {
		return new SimpleDateFormat("yyyyMMddHHmm").parse(yyyyMMddHHmm).getTime() / 1000;
	}

	@Test
	public void startSetsFetchAlarmWhichStartsService() {
		StartupEventReceiver.isStarting = false;
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(LogoActivity.class).setup();
		idle();
		ScheduledAlarm alarm = fetchAlarm(before);
		alarms().fireAlarm(alarm);
		idle();
		assertEquals(WBJHMessageCheckService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void fetchStoresSendTimeAndNotifiesWithTheVideo() throws Exception {
		Notification n = fetch();
		assertEquals(sendTime("201309101935"), timestamp());
		assertEquals("江湖小剧场第23期《师兄下山》已更新，快来看看吧。", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("jhs23", ((ChannelVideo) open.getSerializableExtra("channelvideo")).video_flvid);
		assertEquals("yes", open.getStringExtra("notification"));
	}

	@Test
	public void notificationOpensDetailAndBackReopensSlider() {
		Intent open = shadowOf(fetch().contentIntent).getSavedIntent();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		idle();
		assertTrue(((TextView) detail.findViewById(R.id.action_bar_title)).getText().toString().contains("23期"));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(SliderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pushSwitchStopsServiceAndSetsAlarmAgain() {
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		CheckBox push = (CheckBox) settings.getWindow().getDecorView().findViewWithTag("push");
		push.performClick();
		idle();
		assertEquals(WBJHMessageCheckService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		app.sendBroadcast(new Intent(WBJHMessageCheckService.ACTION));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		long before = System.currentTimeMillis();
		push.performClick();
		idle();
		fetchAlarm(before);
	}

	@Test
	public void bootSetsFetchAlarm() {
		StartupEventReceiver.isStarting = false;
		long before = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		fetchAlarm(before);
		assertTrue(StartupEventReceiver.isStarting);
	}

	@Test
	public void aSeenMessageIsNotShownAgain() throws Exception {
		fetch();
		Notification n = fetch();
		assertEquals("江湖小剧场第24期《夜半钟声》已更新。", n.tickerText.toString());
		assertEquals(sendTime("201309131935"), timestamp());
	}
}
