/*
 * Tests the update check at app start and the download service against VideoSiteServer. startApp
 * clears UpdateManager.updateHasChecked, builds a SliderActivity and waits for the flag to turn
 * true again, so every start makes a fresh check. offers() picks the update dialogs out of all
 * shown dialogs by their download-now button text. release() changes the version the server
 * reports for PRODUCT and keeps the first replaced value, which restoreServer puts back after each
 * test. Tests that start UpdateService hold the VideoSiteServer class lock to stall the download
 * at a known point, then wait for UpdateService.updating to drop.
 */
package com.sylera.verticalclient.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.activity.LogoActivity;
import com.sylera.verticalclient.activity.SliderActivity;
import com.sylera.verticalclient.common.Application56;
import com.sylera.verticalclient.service.UpdateService;
import com.sylera.verticalclient.util.ClientInfo;
import com.sylera.verticalclient.util.Preference;
import com.sylera.weibojianghu.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import videosite.VideoSiteServer;

@RunWith(AppRunner.class)
public class UpdateManagerTest {

	private static final String PRODUCT = "cz_wbjh_phone";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The server's version pair from before this test's first release(), or null when the test
	 * never changed it.
	 */
	private int[] dataVersion;

	@After
	public void restoreServer() {
		if (dataVersion != null) {
			VideoSiteServer.setVersion(PRODUCT, dataVersion[0], dataVersion[1]);
		}
	}

	private void release(int versionCode, int updateLevel) {
		int[] old = VideoSiteServer.setVersion(PRODUCT, versionCode, updateLevel);
		// Later calls keep the first saved pair, so restoring returns to the state from before the
		// test.
		if (dataVersion == null) {
			dataVersion = old;
		}
	}

	/** The app's start, which checks for an update; returns once the server's answer is handled. */
	private SliderActivity startApp() {
		// The flag is static and stays true after a check; without clearing it, waitFor would
		// return before this start's check is handled.
		UpdateManager.updateHasChecked = false;
		SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
		AppRunner.waitFor(() -> UpdateManager.updateHasChecked);
		return slider;
	}

	/** The update dialogs shown so far, oldest first (the home may show its own dialog too). */
	private List<AlertDialog> offers() {
		List<AlertDialog> offers = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only AlertDialogs with a positive button are considered; any other dialog gives null
			// and is skipped.
			Button now = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) : null;
			if (now != null && now.getText().toString().equals(app.getString(R.string.download_now))) {
				offers.add((AlertDialog) d);
			}
		}
		return offers;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the main looper's queued work so the click's effects are visible on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies until read reports end of stream with -1; with an 8192-byte buffer read does
			// not return zero.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	@Test
	public void newerVersionNowDownloadsTheServersApk() throws Exception {
		startApp();
		AlertDialog dialog = offers().get(0);
		assertTrue(dialog.isShowing());
		// full-width "１．" and the "\n" of the server's text, as the user reads them
		assertEquals("1.新增离线缓存管理\n2.播放页可以直接回复评论\n3.修复若干问题", shadowOf(dialog).getMessage().toString());

		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent service = shadowOf(app).getNextStartedService();
		// Confirming starts UpdateService with the apk_update action and the package's URL in
		// apk_url.
		assertEquals("apk_update", service.getAction());
		String url = service.getStringExtra("apk_url");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification progress;
		// the server waits (it answers one request at a time) until the progress notification is read
		synchronized (VideoSiteServer.class) {
			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			// Notification id 0 holds the progress view; it is read while the lock stalls the
			// server, before the download can finish.
			progress = shadowOf(manager).getNotification(0);
		}
		assertEquals(R.layout.notification_downloading, progress.contentView.getLayoutId());
		AppRunner.waitFor(() -> !UpdateService.updating);

		// Inflating the RemoteViews shows the values the service last set: the name, 100% and a
		// full bar.
		View view = progress.contentView.apply(app, null);
		assertEquals(app.getString(R.string.app_name), ((TextView) view.findViewById(R.id.txtName)).getText().toString());
		assertEquals("100%", ((TextView) view.findViewById(R.id.txtProgress)).getText().toString());
		assertEquals(100, ((ProgressBar) view.findViewById(R.id.barProgress)).getProgress());
		assertEquals(app.getString(R.string.download_complete), shadowOf(manager).getNotification(0).tickerText.toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The download is saved as the package name plus .apk in the app's files directory.
		assertEquals(new File(app.getFilesDir(), app.getPackageName() + ".apk"), apk);
		// The saved bytes must equal a direct fetch of the same URL.
		assertArrayEquals(fetch(url), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void laterIsNotAskedAgainForAWeek() {
		startApp();
		AlertDialog dialog = offers().get(0);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// Choosing later starts no download service.
		assertNull(shadowOf(app).getNextStartedService());
		// The stored cancel time is a millisecond count kept as a string.
		long cancelled = Long.parseLong(Preference.getUserInfo(app, "download_cancel_time"));

		startApp();
		// Within the week the second start adds no offer, so the count stays at one.
		assertEquals(1, offers().size());

		// a week later it asks again
		Preference.setUserInfo(app, "download_cancel_time", "" + (cancelled - 604800001L));
		// The cancel time was moved back 604800001 ms, seven days of 86400000 ms plus one, which
		// is just past a week, so this start offers again and a second dialog appears.
		startApp();
		assertEquals(2, offers().size());
		assertTrue(offers().get(1).isShowing());
	}

	@Test
	public void forcedUpdateClosesTheAppAndBlocksTheStartWhileItDownloads() {
		// Version 130 at update level 1 is the release this test expects to be forced on the user.
		release(130, 1);
		Activity first = startApp();
		AlertDialog dialog = offers().get(0);
		// Back is consumed by the dialog, yet it closes the app and starts no download.
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(first.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());

		Activity second = startApp();
		// The second start shows the second offer; confirming it closes this activity too and
		// starts the service.
		click(offers().get(1), AlertDialog.BUTTON_POSITIVE);
		assertTrue(second.isFinishing());
		Intent service = shadowOf(app).getNextStartedService();
		// The server answers one request at a time: while this holds it, the download waits on it.
		synchronized (VideoSiteServer.class) {
			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			// Waits until the app is marked as updating, while the held lock keeps the download
			// from finishing.
			AppRunner.waitFor(() -> Application56.isUpdate);
			// the user starts the app again
			LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
			AlertDialog block = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.is_update), shadowOf(block).getMessage().toString());
			// Back does not dismiss the blocking dialog, and two idle seconds later the splash
			// still has opened nothing.
			block.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue(block.isShowing());
			assertNull(shadowOf(app).getNextStartedActivity());
			click(block, AlertDialog.BUTTON_POSITIVE);
			// Confirming the blocking dialog finishes the splash.
			assertTrue(logo.isFinishing());
		}
		// Once the lock is released, the download runs to its end.
		AppRunner.waitFor(() -> !UpdateService.updating);
		assertFalse(Application56.isDownForceClose);
	}

	@Test
	public void aFailedDownloadLeavesNoApkBehind() throws Exception {
		File apk = new File(app.getFilesDir(), app.getPackageName() + ".apk");
		// A stale file is planted first so the test can show the failure path removes it.
		Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
		Intent update = new Intent("apk_update").setClass(app, UpdateService.class)
				.putExtra("apk_url", "http://m.videosite.example/download/missing.apk");
		// The service is started directly with a URL for which the server has no file.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		AppRunner.waitFor(() -> !UpdateService.updating);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 ends with the failure ticker, and neither the file nor an install screen
		// remains.
		assertEquals(app.getString(R.string.download_failure), shadowOf(manager).getNotification(0).tickerText.toString());
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void onlyANewerVersionIsOffered() {
		// The installed version code is the baseline: the server first reports that same number.
		int installed = ClientInfo.getAppVersionCode(app);
		release(installed, 2);
		SliderActivity slider = startApp();
		assertEquals(0, offers().size());

		// the manual check in settings says there is nothing newer
		slider.findViewById(R.id.btn_settings).performClick();
		// The settings page is looked up by its id in the slider's LocalActivityManager.
		slider.getLocalActivityManager().getActivity("ActivitySettings").findViewById(R.id.check_update_btn).performClick();
		// The latest alert dialog is polled until it carries the no-update message, since the
		// manual check's answer comes later.
		AppRunner.waitFor(() -> {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			return shown != null && app.getString(R.string.no_update).equals(shadowOf(shown).getMessage().toString());
		});
		assertEquals(0, offers().size());

		// One above the installed code is enough for a single offer to appear.
		release(installed + 1, 2);
		startApp();
		assertEquals(1, offers().size());
	}
}
