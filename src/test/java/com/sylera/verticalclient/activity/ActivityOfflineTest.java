/*
 * Drives offline downloads end to end: the player's download buttons and the service binder queue
 * videos, ServiceOffline downloads them from the fake site on the AsyncTask executor, and the
 * offline page's rows and the OfflineProvider table are checked against the served bytes. setUp
 * binds the real service in-process and replaces the AsyncTask executor with one thread, so drain
 * can wait for the running download. Gate hooks ShadowLog to stop a download at a chosen chunk,
 * letting a test pause, change the network or shrink storage mid-file; tearDown releases it and
 * restores the log stream. Free space is faked through ShadowStatFs.
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.SliderPages;
import com.sylera.verticalclient.data.OfflineProvider;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.service.IOfflineService;
import com.sylera.verticalclient.service.ServiceOffline;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.view.VideoView;
import com.sylera.weibojianghu.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** On a 480x800 phone, which downloads the qvga files (several chunks each). */
@RunWith(AppRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ActivityOfflineTest {

	/**
	 * After one chunk completeSize is exactly this, 204800 bytes, which the row shows as "200K".
	 */
	private static final int CHUNK = 200 * 1024; // what the download reads at a time on wifi

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A proxy over the binder ServiceOffline.onBind returned; since that binder lives in this
	 * process, asInterface hands back the local object and calls run on the caller's thread.
	 */
	private IOfflineService service;
	/**
	 * Kept so a test can send the whole slider to the background and back.
	 */
	private ActivityController<SliderActivity> slider;
	// The AsyncTask executor: one thread, as AsyncTask's own serial one; drain() waits for what is running.
	private final ExecutorService downloads = Executors.newSingleThreadExecutor();
	/**
	 * The stream ShadowLog had before; Gate replaces it, so tearDown puts it back.
	 */
	private PrintStream logStream;
	/**
	 * Set only by tests that hold a download; null otherwise.
	 */
	private Gate gate;

	@Before
	public void setUp() throws Exception {
		// The downloads are saved to external storage, which must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 500 MB free, the figure the space line on the page is expected to show.
		freeSpace(500);
		// Wifi, the network the chunk size above applies to and under which queued downloads run.
		AppRunner.network(ConnectivityManager.TYPE_WIFI, 0);
		// The system creates the service for a bind; Robolectric hands out the binder it is given.
		ServiceOffline offline = Robolectric.setupService(ServiceOffline.class);
		IBinder binder = offline.onBind(new Intent(app, ServiceOffline.class));
		// Any bindService for ServiceOffline's component now gets this same binder, so the page
		// and the test talk to one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceOffline.class), binder);
		service = IOfflineService.Stub.asInterface(binder);
		// AsyncTasks started from now on run on the single download thread.
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		logStream = ShadowLog.stream;
	}

	@After
	public void tearDown() {
		// A download still held at the gate would wait forever; counting down lets its thread
		// finish.
		if (gate != null) {
			gate.release.countDown();
		}
		downloads.shutdown();
		ShadowLog.stream = logStream;
	}

	@Test
	public void thePlayersDownloadButtonDownloadsTheWholeFile() throws Exception {
		ActivityOffline page = openPage();
		assertEquals(View.VISIBLE, page.findViewById(R.id.water_mark_img).getVisibility());
		// Nothing used yet and the 500 MB set in setUp available.
		assertEquals("已用0M/可用500M", text(page.getWindow().getDecorView(), R.id.space_content_text));
		// The first video of the home feed's first page, as the home list would open it.
		ChannelVideo video = SliderPages.feed().get(0);
		ActivityVideoPlayer player = player(video);
		player.findViewById(R.id.btn_download).performClick();
		assertEquals(app.getString(R.string.serviceoffline_success), ShadowToast.getTextOfLatestToast());
		waitForStatus(video.video_flvid, "缓存完成");

		// The bytes the fake site serves for this video; the saved file must equal them exactly.
		byte[] served = served(video.video_flvid);
		assertArrayEquals(served, saved(video.video_flvid));
		View row = row(page, 0);
		assertEquals(Tools.getBriefTitle(video.video_title), text(row, R.id.offline_title));
		assertEquals("100%", text(row, R.id.offline_progress));
		// The file size is bytes / 1024 truncated, e.g. 512000 bytes shows "500K".
		assertEquals(served.length / 1024 + "K", text(row, R.id.offline_file_size));
		assertEquals(text(row, R.id.offline_file_size), text(row, R.id.offline_complete_size));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.offline_progress_bar)).getProgress());
		assertEquals(View.VISIBLE, row.findViewById(R.id.offline_status_complete).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.water_mark_img).getVisibility());
		// Used space is bytes / 1024.0 with two decimals, e.g. 512000 bytes gives "500.00K".
		assertEquals("已用" + new DecimalFormat("#.00").format(served.length / 1024.0) + "K/可用500M",
				text(page.getWindow().getDecorView(), R.id.space_content_text));

		// Already in the list: refused.
		player.findViewById(R.id.btn_download_small).performClick();
		assertEquals(app.getString(R.string.serviceoffline_exist), ShadowToast.getTextOfLatestToast());
		// The adapter counts one item beyond the videos (an empty list gives 1 below), so minus 1
		// is the number of videos.
		assertEquals(1, ((ListView) page.findViewById(R.id.offline_list)).getAdapter().getCount() - 1);
	}

	@Test
	public void pauseThenContinueResumesFromTheDoneSize() throws Exception {
		ActivityOffline page = openPage();
		// Holds jhs02 on its second chunk: the first is written, the second read but not yet
		// written.
		gate = new Gate("jhs02", 2);
		add("jhs02");
		// Waits until the download thread is parked inside the gate.
		AppRunner.waitFor(() -> gate.reached.getCount() == 0);
		row(page, 0).findViewById(R.id.offline_status_pause).performClick();
		// Released after the pause, the held chunk is dropped: completeSize stays at one CHUNK.
		gate.release.countDown();
		// Returns only once the download task has ended, so the row and table show its final
		// state.
		drain();
		assertEquals("暂停", status("jhs02"));
		View row = row(page, 0);
		assertEquals("" + CHUNK, stored("jhs02", "completeSize"));
		assertEquals("200K", text(row, R.id.offline_complete_size));
		// Progress is integer CHUNK * 100 / size, e.g. 204800 * 100 / 512000 gives "40%".
		assertEquals(CHUNK * 100 / served("jhs02").length + "%", text(row, R.id.offline_progress));

		// Continue from the row's download button.
		row.findViewById(R.id.offline_status_download).performClick();
		waitForStatus("jhs02", "缓存完成");
		// Only a resume with Range from the done size into the same place gives the server's bytes.
		assertArrayEquals(served("jhs02"), saved("jhs02"));
		// Two reads before the pause plus one after it, so the resumed download started at CHUNK,
		// not at 0.
		assertEquals(3, gate.chunks.size()); // the resume read only the rest
	}

	@Test
	public void deleteInEditModeAsksFirstThenRemovesFileAndRow() throws Exception {
		ActivityOffline page = openPage();
		add("jhs03");
		waitForStatus("jhs03", "缓存完成");
		// The action bar's checkbox switches the list into edit mode, where rows show the delete
		// mark.
		page.findViewById(R.id.action_bar_checkbox).performClick();
		View row = row(page, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.offline_status_delete).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.offline_status_complete).getVisibility());
		// In edit mode a tap on the row asks first, in a dialog naming the video's title.
		row.findViewById(R.id.offline_bg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("江湖小剧场 jhs03"));
		assertTrue(new File(Tools.getSavePath(), "jhs03.mp4").exists());
		// Confirming must delete the saved file as well as the table row.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(Tools.getSavePath(), "jhs03.mp4").exists());
		assertNull(status("jhs03"));
		// Only the extra adapter item is left, and the empty-page watermark is back.
		assertEquals(0, ((ListView) page.findViewById(R.id.offline_list)).getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.water_mark_img).getVisibility());
	}

	@Test
	public void aFinishedDownloadPlaysFullScreen() throws Exception {
		ActivityOffline page = openPage();
		add("jhs04");
		waitForStatus("jhs04", "缓存完成");
		// A finished row's complete icon opens the player rather than downloading again.
		row(page, 0).findViewById(R.id.offline_status_complete).performClick();
		Intent intent = lastStarted();
		assertEquals(ActivityVideoPlayer.class.getName(), intent.getComponent().getClassName());
		// 102 and "1" are the offline page's values; the home feed's detail sends 101 and "0".
		assertEquals(102, intent.getIntExtra("play_mode", 0));
		assertEquals("1", intent.getStringExtra("play_type"));

		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects each MediaPlayer created; the last one is the one checked.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		ActivityVideoPlayer player = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup().get();
		// The surface is only created when the test triggers it, and playback is expected after
		// that.
		surface(player);
		AppRunner.waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
		// The player plays the saved file from its path, not the stream URL.
		assertEquals(Uri.parse(new File(Tools.getSavePath(), "jhs04.mp4").getAbsolutePath()),
				shadowOf(players.get(players.size() - 1)).getSourceUri());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	/** Both files deleted while the app is in the background: on the way back every row is reset, the top one too. */
	@Test
	public void onResumeResetsRowsWhoseFileIsGone() throws Exception {
		ActivityOffline page = openPage();
		add("jhs05");
		waitForStatus("jhs05", "缓存完成");
		add("jhs12");
		waitForStatus("jhs12", "缓存完成");
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.offline_status_complete).getVisibility());
		SliderPages.drag(page.findViewById(R.id.offline_list), 100, 300, 100, 200, true); // a finger moves on the list
		// Sends the whole slider to the background before deleting the files behind the rows.
		slider.pause().stop();
		assertTrue(new File(Tools.getSavePath(), "jhs05.mp4").delete());
		assertTrue(new File(Tools.getSavePath(), "jhs12.mp4").delete());
		// Coming back runs the page's resume, which must notice the missing files.
		slider.restart().start().resume();
		// Reset rows get the user's pause status, "暂停" with no trailing space.
		assertEquals("暂停", status("jhs05"));
		assertEquals("暂停", status("jhs12"));
		for (int i = 0; i < 2; i++) {
			View row = row(page, i);
			assertEquals("0K", text(row, R.id.offline_complete_size));
			assertEquals(View.VISIBLE, row.findViewById(R.id.offline_status_download).getVisibility());
		}
	}

	/** The status strings: a network change pauses with "暂停 " and wifi resumes only those, not the user's "暂停". */
	@Test
	public void networkChangePausesAutomaticallyAndWifiResumesOnlyThose() throws Exception {
		ActivityOffline page = openPage();
		// Holds jhs06 on its second chunk while it is the running download.
		gate = new Gate("jhs06", 2);
		add("jhs06");
		AppRunner.waitFor(() -> gate.reached.getCount() == 0);
		// jhs07 is queued behind the held jhs06.
		add("jhs07");
		row(page, 0).findViewById(R.id.offline_status_pause).performClick(); // newest first: jhs07, waiting
		assertEquals("暂停", status("jhs07"));

		// The phone now reports mobile data; the broadcast tells the app as the system would.
		AppRunner.network(ConnectivityManager.TYPE_MOBILE, 0);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The trailing space marks a pause made by the app, not by the user.
		assertEquals("暂停 ", status("jhs06"));
		// Released after the pause, the held chunk is dropped and completeSize stays at one CHUNK.
		gate.release.countDown();
		drain();
		assertEquals("" + CHUNK, stored("jhs06", "completeSize"));
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, row(page, i).findViewById(R.id.offline_status_download).getVisibility());
		}

		// Back on wifi only the app-paused jhs06 resumes; jhs07 keeps the user's pause.
		AppRunner.network(ConnectivityManager.TYPE_WIFI, 0);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForStatus("jhs06", "缓存完成");
		assertArrayEquals(served("jhs06"), saved("jhs06"));
		assertEquals("暂停", status("jhs07"));
	}

	@Test
	public void theQueueDownloadsOneFileAtATimeInTurn() throws Exception {
		ActivityOffline page = openPage();
		// Holds jhs08 on its very first chunk.
		gate = new Gate("jhs08", 1);
		add("jhs08");
		AppRunner.waitFor(() -> gate.reached.getCount() == 0);
		add("jhs09");
		// While jhs08 downloads, jhs09 only waits in the queue.
		assertEquals("缓存中...", status("jhs08"));
		assertEquals("等待缓存", status("jhs09"));
		assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.offline_status_pause).getVisibility());
		gate.release.countDown();
		waitForStatus("jhs09", "缓存完成");
		assertEquals("缓存完成", status("jhs08"));
		// Both chunks of jhs08 are read before any of jhs09, so the two downloads never
		// interleave.
		assertEquals("[jhs08, jhs08, jhs09, jhs09]", gate.chunks.toString());
		assertArrayEquals(served("jhs09"), saved("jhs09"));
	}

	@Test
	public void shortStorageStopsTheDownloadAndShowsTheNoSpaceDialog() throws Exception {
		ActivityOffline page = openPage();
		gate = new Gate("jhs10", 1);
		add("jhs10");
		AppRunner.waitFor(() -> gate.reached.getCount() == 0);
		// Free space drops to 55 MB while the first chunk is held, below the 56 MB reserve the
		// adding rule keeps.
		freeSpace(55);
		gate.release.countDown();
		// The download stops itself with the app's pause status after writing the held chunk.
		waitForStatus("jhs10", "暂停 ");
		assertEquals("" + CHUNK, stored("jhs10", "completeSize"));

		// Retrying while space is still short leaves the status unchanged and opens the no-space
		// dialog.
		row(page, 0).findViewById(R.id.offline_status_download).performClick();
		assertEquals("暂停 ", status("jhs10"));
		Intent intent = lastStarted();
		assertEquals(ActivityNoSpaceDialog.class.getName(), intent.getComponent().getClassName());
		ActivityNoSpaceDialog dialog = Robolectric.buildActivity(ActivityNoSpaceDialog.class, intent).setup().get();
		assertEquals(app.getString(R.string.serviceoffline_memoryfailed), text(dialog.getWindow().getDecorView(), R.id.layout_content));
		dialog.findViewById(R.id.button_confirm).performClick();
		assertTrue(dialog.isFinishing());
	}

	/** Adding needs the file's size plus 56 MB free. */
	@Test
	public void addingNeedsTheSizePlus56MbFree() throws Exception {
		// The rule worked through: 4 MB plus 56 MB is exactly the 60 MB free, so one byte more is
		// refused and exactly 4 MB is accepted.
		freeSpace(60);
		service.offlineAdd("jhs11", "江湖小剧场", "", "" + (4 * 1024 * 1024 + 1));
		// A refused video gets no row at all.
		assertNull(status("jhs11"));
		assertEquals(ActivityNoSpaceDialog.class.getName(), lastStarted().getComponent().getClassName());
		service.offlineAdd("jhs11", "江湖小剧场", "", "" + 4 * 1024 * 1024);
		assertEquals(app.getString(R.string.serviceoffline_success), ShadowToast.getTextOfLatestToast());
		waitForStatus("jhs11", "缓存完成");
		// The stored size is the served file's real length, not the 4 MB the caller passed in.
		assertEquals("" + served("jhs11").length, stored("jhs11", "filesize"));
	}

	/** Without a network the video is not queued, and the toast says so. */
	@Test
	public void addingWithoutNetworkIsRefused() throws Exception {
		// No network type reported at all.
		AppRunner.network(-1, 0);
		add("jhs11");
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(status("jhs11"));
	}

	// ---- the host and the user's steps ----

	private static void freeSpace(int mb) {
		// ShadowStatFs counts 4096-byte blocks, so mb * 256 blocks is mb MB, e.g. 500 gives 128000
		// free and available blocks out of 1 << 20.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, mb * 256, mb * 256);
	}

	/** The menu's offline entry. */
	private ActivityOffline openPage() {
		slider = Robolectric.buildActivity(SliderActivity.class).setup();
		slider.get().findViewById(R.id.btn_offline).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The offline page is looked up by the id the slider's local activity manager gave it.
		return (ActivityOffline) slider.get().getLocalActivityManager().getActivity("ActivityOffline");
	}

	/** A video's detail page, as the home list opens it, and the player it embeds. */
	private ActivityVideoPlayer player(ChannelVideo video) {
		// The detail screen opened without a notification, as from the home list.
		DetailActivity detail = SliderPages.detail(video, 0, null).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The player is the activity the detail screen embeds.
		return (ActivityVideoPlayer) detail.getLocalActivityManager().getActivity("ActivityVideoPlayer");
	}

	private static void surface(ActivityVideoPlayer player) {
		VideoView view = (VideoView) player.findViewById(R.id.VideoView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Calls surfaceCreated on every registered callback, as a surface appearing on screen
		// would.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private void drain() throws Exception {
		// On a single thread an empty task runs only after everything submitted earlier, so
		// waiting on it waits for the running download.
		downloads.submit(() -> { }).get();
	}

	private Intent lastStarted() {
		Intent last = null;
		// Each call consumes one started intent; the loop empties the queue and keeps the last.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	private void add(String fvid) throws Exception {
		// Passes the served length as the size, so the free-space check works with the real file.
		service.offlineAdd(fvid, "江湖小剧场 " + fvid, "http://m.videosite.example/pic/" + fvid + ".png", "" + served(fvid).length);
	}

	private static byte[] served(String fvid) throws Exception {
		// The qvga stream, the one this 480x800 configuration downloads.
		try (InputStream in = new URL("http://3g.videosite.example/stream/" + fvid + "_qvga.mp4").openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] saved(String fvid) throws Exception {
		File file = new File(Tools.getSavePath(), fvid + ".mp4");
		// A missing file gives an empty array, so the byte comparison fails instead of throwing.
		return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
	}

	private String status(String fvid) {
		return stored(fvid, "status");
	}

	/** A column of the video's row, or null without a row. */
	private String stored(String fvid, String column) {
		Cursor c = app.getContentResolver().query(OfflineProvider.OFFLINE_URI, new String[] { column }, "fvid = ?",
				new String[] { fvid }, null);
		// Only the first matching row is read; without one the result is null.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	private void waitForStatus(String fvid, String status) {
		AppRunner.waitFor(() -> status.equals(status(fvid)));
	}

	private static View row(ActivityOffline page, int i) {
		// Idles the looper so pending list updates apply, then measures and lays the list out at
		// the screen size so its children exist.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) page.findViewById(R.id.offline_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The index counts the children laid out, starting from the first one shown.
		return list.getChildAt(i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Holds a video's download thread at its n-th chunk (read, not yet written) until released, through the
	 * log line the download writes for each chunk; records the video of every chunk read.
	 */
	static class Gate extends PrintStream {
		/**
		 * The video whose chunk is held; chunks of other videos are only recorded.
		 */
		final String fvid;
		final int n;
		/**
		 * Written by the download thread and read by the test thread, hence a concurrent list.
		 */
		final List<String> chunks = new CopyOnWriteArrayList<String>();
		/**
		 * reached opens when the download parks; release lets it go on.
		 */
		final CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);

		Gate(String fvid, int n) {
			// Every other log output is discarded.
			super(OutputStream.nullOutputStream());
			this.fvid = fvid;
			this.n = n;
			// From now on every ShadowLog line passes through println below.
			ShadowLog.stream = this;
		}

		@Override
		public void println(String line) {
			// Only the per-chunk lines of the offline download contain both markers; all other
			// lines are ignored.
			if (!line.contains("/offline: ") || !line.contains("  ..")) {
				return;
			}
			// The video id is the text after the last "  .." marker.
			String video = line.substring(line.lastIndexOf("  ..") + 4);
			chunks.add(video);
			// Blocks only when this video's count becomes exactly n, e.g. n = 2 parks the download
			// on its second line and no later one.
			if (video.equals(fvid) && chunks.stream().filter(fvid::equals).count() == n) {
				reached.countDown();
				try {
					// Waits on the download thread itself, so the download cannot write the chunk
					// until released.
					release.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the download thread still sees it.
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
