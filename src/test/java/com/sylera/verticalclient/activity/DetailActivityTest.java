/*
 * Robolectric tests for DetailActivity and the ActivityVideoPlayer it hosts: the player, comments,
 * the video-set tab, the series popup and the playback rules. setUp records every MediaPlayer as
 * it is created, so the newest one is always the last element of players, and it puts the device
 * on Wi-Fi. Playback starts only when play fires surfaceCreated on the fake surface holder; play
 * then waits for the newest player to be prepared. Time moves only through the main looper (idle,
 * idleFor), and playback positions and end-of-video handling follow that clock. turn simulates
 * rotation by changing qualifiers and sending the new configuration to both activities. Some tests
 * build the player alone, either from the extras in player(video, ...) or from a local file in
 * local(...).
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.SliderPages;
import com.sylera.verticalclient.data.OfflineProvider;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.view.SeekBarnew;
import com.sylera.verticalclient.view.VideoListShowView;
import com.sylera.weibojianghu.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import videosite.VideoSiteServer;

/** The detail screen opened from a feed row: the embedded player, comments and the video-set tab. */
@RunWith(AppRunner.class)
public class DetailActivityTest {

	/**
	 * Through shadowOf(app), the tests read started activities, bound service connections, popups
	 * and toasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The list is filled in creation order by the create listener. JUnit makes a fresh test
	 * instance per test, so it starts empty each time.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// The listener is registered before any activity is built, so no player creation is
		// missed.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// Wi-Fi has no subtype, so 0 is passed. Tests that need cellular or no network call
		// network again before building anything.
		AppRunner.network(ConnectivityManager.TYPE_WIFI, 0);
	}

	// ---- host and helpers ----

	private static void idle(int seconds) {
		// Advances the main looper's clock by the given seconds and runs everything that falls
		// due, including playback progress and completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The app's main screen with the home feed; a tap on the feed's row i opens the detail screen. */
	private ActivityController<DetailActivity> fromHomeRow(int i) {
		Activity home = SliderPages.page(Robolectric.buildActivity(SliderActivity.class).setup().get());
		// The test waits for 12 rows so that row i exists before it is clicked.
		SliderPages.waitForRows(home, 12);
		SliderPages.row(home, i).performClick();
		// The row click only records an intent on the shadow application. The detail screen is
		// then built from that recorded intent, and getNextStartedActivity consumes it.
		return Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private static ActivityVideoPlayer player(DetailActivity detail) {
		// The embedded player is found by its id in the local activity manager. Switching videos
		// can put a new instance there, so callers look it up again after a switch.
		return (ActivityVideoPlayer) detail.getLocalActivityManager().getActivity("ActivityVideoPlayer");
	}

	/** The surface appears, as the display gives one; then the stream is loaded and prepared. */
	private MediaPlayer play(Activity player) {
		// Robolectric gives the SurfaceView no real surface, so the holder's callbacks are invoked
		// by hand to trigger the player's load.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) player.findViewById(R.id.VideoView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// a video left before is released by then
		AppRunner.waitFor(() -> !players.isEmpty() && shadowOf(players.get(players.size() - 1)).isPrepared());
		// This idle lets work posted after prepare, such as start and the duration text, finish
		// before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return players.get(players.size() - 1);
	}

	private static String stream(MediaPlayer mp) {
		String uri = shadowOf(mp).getSourceUri().toString();
		// Keeps what follows the last slash: ".../abc_qvga.mp4" becomes "abc_qvga.mp4".
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click makes state changes posted by the click handler visible to the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device turns: the screen's configuration changes for the detail screen and its embedded player. */
	private static void turn(ActivityController<DetailActivity> c, String qualifier) {
		// A qualifier string such as "+land" changes only the orientation and keeps the other
		// qualifiers.
		RuntimeEnvironment.setQualifiers(qualifier);
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// The embedded player is handed the same configuration by a direct call. Without it, the
		// player would keep its old layout.
		player(c.get()).onConfigurationChanged(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags the list up at its end and lets go. */
	private static void pullUp(PullToRefreshListView view) {
		ListView list = view.getRefreshableView();
		// The list is first scrolled to its last row, because a pull-up starts at the list's end.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// All events share time t and x 100. The y values are 300, 200, 100, 100 because
			// min(i, 2) caps the step at i = 2, so the finger moves up 200 px before it lifts.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, 300 - 100 * Math.min(i, 2), 0));
		}
	}

	// ---- the jobs ----

	@Test
	public void feedRowOpensTheVideoAndPlaysItToItsEnd() throws Exception {
		DetailActivity detail = fromHomeRow(0).get();
		ChannelVideo video = (ChannelVideo) detail.getIntent().getSerializableExtra("channelvideo");
		// The title bar shows the video title passed through Tools.getTitlePrefix with this
		// app-name prefix.
		assertEquals(Tools.getTitlePrefix(video.video_title, "微播江湖"), text(detail, R.id.action_bar_title));
		ActivityVideoPlayer player = player(detail);
		MediaPlayer mp = play(player);
		// the main screen asked for qqvga on this small screen (SliderActivity.initPhoneState)
		assertEquals(video.video_flvid + "_qqvga.mp4", stream(mp));
		assertTrue(mp.isPlaying());
		// The total-time text shows the stream's 60-second length.
		assertEquals("01:00", text(player, R.id.tv_small_duration));
		idle(30);
		// the seek bar and the time follow the play
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar_small);
		// Progress is in milliseconds, so 30000 means 30 seconds played.
		AppRunner.waitFor(() -> bar.getProgress() >= 30000);
		assertEquals("00:30", text(player, R.id.tv_small_played));

		// Another 31 seconds gives 30 + 31 = 61 s, past the 60 s end.
		idle(31);
		// in portrait the end waits at the start, paused, with the play button
		assertFalse(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
		assertEquals(View.VISIBLE, player.findViewById(R.id.imgv_suspend_play).getVisibility());
	}

	@Test
	public void landscapeShowsTheGuideOnceAndPlaysTheNextVideoAtTheEnd() throws Exception {
		List<ChannelVideo> feed = SliderPages.feed();
		// Feed row 2 is used so there is a video before it (row 1) and one after it (row 3).
		ActivityController<DetailActivity> c = SliderPages.detail(feed.get(2), 2, null);
		DetailActivity detail = c.get();
		ActivityVideoPlayer player = player(detail);
		MediaPlayer mp = play(player);
		// the page after the video has come in for the series
		AppRunner.waitFor(() -> ((List<?>) ReflectionHelpers.getField(detail, "mChannelVideoSeries")).size() > 1);

		click(player, R.id.btn_small_enlarge);
		// The enlarge button only requests landscape. turn then applies the actual configuration
		// change.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
		turn(c, "+land");
		assertEquals(View.GONE, detail.findViewById(R.id.activity_header).getVisibility());
		// On the first time in landscape the guide covers the player and playback is paused.
		// Tapping guide_three dismisses it, starts playback and stores play_guide, so the next
		// player skips the guide.
		assertEquals(View.VISIBLE, player.findViewById(R.id.guide_layout).getVisibility());
		assertFalse(mp.isPlaying());
		click(player, R.id.guide_three);
		assertTrue(mp.isPlaying());
		assertTrue(app.getSharedPreferences("play_settings", 0).getBoolean("play_guide", false));

		// the volume bar: a touch at its top turns the volume full
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBarnew volume = (SeekBarnew) player.findViewById(R.id.seekBarVolume);
		assertEquals(View.VISIBLE, player.findViewById(R.id.linearLayVolume).getVisibility());
		long t = SystemClock.uptimeMillis();
		// A touch at y 0 hits the top of the volume bar, which maps to the stream's maximum
		// volume.
		volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
		volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 0, 0));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// the series popup lists the videos from the one before on, without the one playing
		click(player, R.id.btn_series);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView series = (ListView) popup.getContentView().findViewById(R.id.channel_video_list);
		AppRunner.waitFor(() -> series.getCount() > 0);
		// Index 0 is feed row 1 and index 1 is feed row 3, so the playing row 2 is skipped between
		// them.
		assertEquals(feed.get(1).video_title, ((ChannelVideo) series.getItemAtPosition(0)).video_title);
		assertEquals(feed.get(3).video_title, ((ChannelVideo) series.getItemAtPosition(1)).video_title);
		// A second tap on the series button closes the popup.
		click(player, R.id.btn_series);
		assertFalse(popup.isShowing());

		// 61 s passes the 60 s end. In landscape with auto-play on, the next video loads into a
		// new player instance.
		idle(61);
		ActivityVideoPlayer next = player(detail);
		assertNotSame(player, next);
		assertEquals(Tools.getTitlePrefix(feed.get(3).video_title, "微播江湖"), text(detail, R.id.action_bar_title));
		assertEquals(feed.get(3).video_flvid + "_qvga.mp4", stream(play(next)));
		assertEquals(View.GONE, next.findViewById(R.id.guide_layout).getVisibility());

		// with auto-play switched off the end waits at the start
		click(next, R.id.btn_auto_adjust);
		assertFalse(app.getSharedPreferences("play_settings", 0).getBoolean("isautoplay", true));
		// The current MediaPlayer is captured before idling, so the test checks the player that
		// reached its end.
		MediaPlayer last = players.get(players.size() - 1);
		idle(61);
		// The player instance is the same one, so no next video was loaded.
		assertSame(next, player(detail));
		assertFalse(last.isPlaying());
		assertEquals(0, last.getCurrentPosition());

		click(next, R.id.btn_reduce);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		turn(c, "+port");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_header).getVisibility());
		// A back key sent to the player's window finishes the whole detail screen.
		next.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
	}

	/** Auto-play switched off in full screen stays off for the video picked next in the series popup. */
	@Test
	public void autoPlaySwitchedOffStaysOffForTheNextVideo() throws Exception {
		// play_guide is stored up front so the guide does not appear and pause playback after the
		// turn.
		app.getSharedPreferences("play_settings", 0).edit().putBoolean("play_guide", true).commit();
		ActivityController<DetailActivity> c = SliderPages.detail(SliderPages.feed().get(2), 2, null);
		ActivityVideoPlayer player = player(c.get());
		play(player);
		click(player, R.id.btn_small_enlarge);
		turn(c, "+land");
		click(player, R.id.btn_auto_adjust);
		click(player, R.id.btn_series);
		ListView series = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.channel_video_list);
		AppRunner.waitFor(() -> series.getCount() > 0);
		// The click goes to the row view the adapter builds, so the test exercises that view's own
		// click listener.
		series.getAdapter().getView(0, null, series).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ActivityVideoPlayer next = player(c.get());
		assertNotSame(player, next);
		// The auto-play button's background resource shows the new player starts with auto-play
		// still off.
		assertEquals(R.drawable.btn_automatic,
				shadowOf(next.findViewById(R.id.btn_auto_adjust).getBackground()).getCreatedFromResId());
		MediaPlayer mp = play(next);
		idle(61);
		assertSame(next, player(c.get()));
		assertFalse(mp.isPlaying());
		assertEquals(0, mp.getCurrentPosition());
	}

	@Test
	public void commentsComeInPagesAndNewOnesAndRepliesAreKept() throws Exception {
		ChannelVideo video = SliderPages.feed().get(0);
		DetailActivity detail = SliderPages.detail(video, 0, null).get();
		PullToRefreshListView view = (PullToRefreshListView) detail.findViewById(R.id.lv_other_comment);
		ListView list = view.getRefreshableView();
		// the pull rows at both ends are not comments
		AppRunner.waitFor(() -> list.getCount() - 2 == 15);
		// total is the server's num field for the same first-page query.
		int total = SliderPages.get(ProtocolManager.getCommentsUrl(app, video.video_flvid, 1, 15)).getInt("num");
		assertTrue(total > 15);
		pullUp(view);
		// Pulling up at the end loads the remaining comments, until every comment the server
		// counts is listed.
		AppRunner.waitFor(() -> list.getCount() - 2 == total);
		idle(1);
		// A pull after the last page adds nothing and shows the no-more-comments toast.
		pullUp(view);
		idle(1);
		assertEquals("没有更多评论", ShadowToast.getTextOfLatestToast());

		EditText input = (EditText) detail.findViewById(R.id.et_add_comment);
		// Sending with empty input only raises a toast asking for content.
		click(detail, R.id.imgv_send_comment);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		// nanoTime makes the text unique, so comment() finds this comment and not one with the
		// same words from an earlier run.
		String mine = "第二季什么时候来" + System.nanoTime();
		input.setText(mine);
		click(detail, R.id.imgv_send_comment);
		AppRunner.waitFor(() -> "评论审核中，稍后可见".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject first = comment(video, mine);
		// A comment that replies to no one has an empty comment_ref.
		assertEquals("", first.getString("comment_ref"));

		// a reply to the first row
		ListAdapter rows = list.getAdapter();
		// Row 1 is the first comment, because row 0 is the top pull row.
		JSONObject replied = comment(video, ((TextView) rows.getView(1, null, list).findViewById(R.id.tv_comment_content))
				.getText().toString());
		rows.getView(1, null, list).findViewById(R.id.imgv_comment_reply).performClick();
		// The reply button sets the hint to a reply prefix, the author's name and a colon. The
		// stored content becomes that prefix plus the typed text.
		assertEquals("回复" + replied.getString("uname") + ":", input.getHint().toString());
		input.setText("同意" + mine);
		click(detail, R.id.imgv_send_comment);
		AppRunner.waitFor(() -> comment(video, "回复" + replied.getString("uname") + ":同意" + mine) != null);
		assertEquals(replied.getString("_id"),
				comment(video, "回复" + replied.getString("uname") + ":同意" + mine).getString("comment_ref"));
		// Once the reply is sent, the hint goes back to the plain add-comment text.
		assertEquals("添加评论", input.getHint().toString());
	}

	/** The server's comment of the video with this content, or null. */
	private JSONObject comment(ChannelVideo video, String content) throws Exception {
		// Reads one page of up to 500 comments and returns the first whose content matches
		// exactly. Comments beyond that page are not searched.
		JSONArray data = SliderPages.get(ProtocolManager.getCommentsUrl(app, video.video_flvid, 1, 500)).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			if (data.getJSONObject(i).getString("content").equals(content)) {
				return data.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void videoSetTabSwitchesTheVideoInPlace() throws Exception {
		ChannelVideo video = SliderPages.feed().get(0);
		DetailActivity detail = SliderPages.detail(video, 0, null).get();
		play(player(detail));
		click(detail, R.id.btn_video_set);
		// The video-set tab draws its list inside layout_content.
		ListView list = (ListView) detail.findViewById(R.id.layout_content).findViewById(R.id.channel_video_list);
		AppRunner.waitFor(() -> list.getCount() > 2);
		for (int i = 0; i < list.getCount(); i++) {
			// No row of the tab is the video now playing.
			assertFalse(video.video_flvid.equals(((ChannelVideo) list.getItemAtPosition(i)).video_flvid));
		}
		ChannelVideo other = (ChannelVideo) list.getItemAtPosition(2);
		// Picking row 2 changes the video in place: the same DetailActivity gets a new title and a
		// new stream.
		list.getAdapter().getView(2, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Tools.getTitlePrefix(other.video_title, "微播江湖"), text(detail, R.id.action_bar_title));
		// player(detail) is called again because the switch put a new player in the local activity
		// manager.
		assertEquals(other.video_flvid + "_qvga.mp4", stream(play(player(detail))));
	}

	@Test
	public void playerPausesSeeksAndJumps15Seconds() throws Exception {
		DetailActivity detail = SliderPages.detail(SliderPages.feed().get(0), 0, null).get();
		ActivityVideoPlayer player = player(detail);
		MediaPlayer mp = play(player);
		int at = mp.getCurrentPosition();
		click(player, R.id.btnFFor);
		// Fast-forward jumps 15000 ms, checked within 100 ms.
		assertEquals(at + 15000, mp.getCurrentPosition(), 100);
		idle(5);
		click(player, R.id.btnRew);
		// After 5 s more the position is at + 20000 ms. Rewinding 15 s gives at + 5000 ms.
		assertEquals(at + 5000, mp.getCurrentPosition(), 100);

		SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar_small);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// Robolectric has no drag gesture, so the listener is called directly. Starting to track
		// pauses playback.
		drag.onStartTrackingTouch(bar);
		assertFalse(mp.isPlaying());
		bar.setProgress(40000);
		// Releasing the bar seeks to the 40000 ms set just before and resumes playback.
		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40000, mp.getCurrentPosition(), 100);
		assertTrue(mp.isPlaying());

		click(player, R.id.btn_small_play);
		assertFalse(mp.isPlaying());
		click(player, R.id.btn_small_play);
		assertTrue(mp.isPlaying());

		// the keys step the volume the player read when it started
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume-up key press raises both the music stream and the on-screen volume bar by
		// exactly one step.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(volume + 1, ((SeekBarnew) player.findViewById(R.id.seekBarVolume)).getProgress());
	}

	/** Also after another video was picked on the video-set tab. */
	@Test
	public void backFromANotificationsVideoReopensTheMainScreen() throws Exception {
		// The third argument is "yes", which this test uses for a video opened from a
		// notification.
		DetailActivity detail = SliderPages.detail(SliderPages.feed().get(0), 0, "yes").get();
		click(detail, R.id.btn_video_set);
		ListView list = (ListView) detail.findViewById(R.id.layout_content).findViewById(R.id.channel_video_list);
		AppRunner.waitFor(() -> list.getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(detail, R.id.action_bar_back);
		assertTrue(detail.isFinishing());
		// Besides finishing, back started SliderActivity again.
		assertEquals(SliderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** With a headset in when the video starts, pulling it out pauses the video. */
	@Test
	public void pullingTheHeadsetOutPauses() throws Exception {
		// The sticky broadcast is sent before the player is built, so the player sees a headset
		// plugged in (state 1) from the start. state 0 later means unplugged.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		ActivityVideoPlayer player = player(SliderPages.detail(SliderPages.feed().get(0), 0, null).get());
		MediaPlayer mp = play(player);
		assertTrue(mp.isPlaying());
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mp.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.imgv_suspend_play).getVisibility());
	}

	/** A video whose files the site no longer lists is reported deleted. */
	@Test
	public void aVideoWithoutFilesIsReportedDeleted() throws Exception {
		ChannelVideo video = SliderPages.feed().get(0);
		// The server stops listing this video's files. finally restores them so later tests find
		// the files again.
		VideoSiteServer.setFiles(video.video_flvid, false);
		try {
			SliderPages.detail(video, 0, null);
			AppRunner.waitFor(() -> app.getString(R.string.videodeleted).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			VideoSiteServer.setFiles(video.video_flvid, true);
		}
		// No MediaPlayer was ever created for the deleted video.
		assertTrue(players.isEmpty());
	}

	// ---- the player alone ----

	@Test
	public void enlargeAsksForLandscape() throws Exception {
		// Built alone with start 0 and detail type 0.
		ActivityVideoPlayer player = player(SliderPages.feed().get(0), 0, 0).setup().get();
		click(player, R.id.btn_small_enlarge);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
	}

	@Test
	public void closingThePlayerUnbindsTheOfflineService() throws Exception {
		ActivityController<ActivityVideoPlayer> c = player(SliderPages.feed().get(0), 0, 0).setup();
		// Setting up the player binds exactly one service connection, and the full teardown must
		// leave none.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		c.pause().stop().destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/** The player alone on a local copy of the video; the offline table's row has the status. */
	private ActivityVideoPlayer local(String type, String status, int percent) {
		ChannelVideo video = SliderPages.feed().get(0);
		ContentValues row = new ContentValues();
		row.put("fvid", video.video_flvid);
		row.put("status", status);
		// Inserts the offline table row whose status the player reads for this fvid.
		app.getContentResolver().insert(OfflineProvider.OFFLINE_URI, row);
		Bundle b = new Bundle();
		// The URI is a plain file path under the app's files directory.
		b.putParcelable("video_uri", Uri.parse(new File(app.getFilesDir(), video.video_flvid + ".mp4").getAbsolutePath()));
		b.putInt("play_mode", 102);
		b.putInt("video_percent", percent);
		b.putString("flv_id", video.video_flvid);
		b.putString("video_title", video.video_title);
		b.putString("play_type", type);
		return Robolectric.buildActivity(ActivityVideoPlayer.class, new Intent(app, ActivityVideoPlayer.class).putExtras(b))
				.setup().get();
	}

	@Test
	public void aLocalVideoOfType4ShowsItsProgress() throws Exception {
		ActivityVideoPlayer player = local("4", "缓存完成", 100);
		play(player);
		idle(30);
		// A text starting with "00:3" means between 30 and 39 seconds played.
		AppRunner.waitFor(() -> text(player, R.id.has_played).startsWith("00:3"));
		assertTrue(((SeekBar) player.findViewById(R.id.seekbar_small)).getProgress() >= 30000);
	}

	/** Half downloaded at the start, finished while it plays: the play goes on past the half. */
	@Test
	public void aDownloadFinishedDuringPlayLiftsTheStopAtTheHalf() throws Exception {
		ActivityVideoPlayer player = local("1", "缓存中...", 50);
		MediaPlayer mp = play(player);
		// The "complete" broadcast carries the fvid of the video whose download finished.
		app.sendBroadcast(new Intent("complete").putExtra("fvid", SliderPages.feed().get(0).video_flvid));
		idle(27);
		// At 50 % of a 60 s video the stop would be at 30 s, so reaching "00:31" while still
		// playing shows the stop was lifted.
		AppRunner.waitFor(() -> text(player, R.id.has_played).equals("00:31"));
		assertTrue(mp.isPlaying());
	}

	// ---- the rules ----

	@Test
	public void cellularWithTheWarningOnStartsBehindACover() throws Exception {
		// EDGE is a 2G network type, so the cellular warning and qqvga both apply.
		AppRunner.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		ChannelVideo video = SliderPages.feed().get(0);
		ActivityVideoPlayer player = player(SliderPages.detail(video, 0, null).get());
		idle(1);
		// Nothing is loaded while the cover is up.
		assertTrue(players.isEmpty());
		assertEquals(View.VISIBLE, player.findViewById(R.id.imgv_suspend_load).getVisibility());
		click(player, R.id.imgv_suspend_play);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the warning dialog lets the video load over cellular.
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(video.video_flvid + "_qqvga.mp4", stream(play(player)));
	}

	/** Wi-Fi, 3G and 4G take qvga unless the setting asks for qqvga; 2G always takes qqvga. */
	@Test
	public void streamFollowsTheNetworkAndTheSetting() throws Exception {
		ChannelVideo video = SliderPages.feed().get(0);
		assertEquals("qvga", streamOn(video, ConnectivityManager.TYPE_WIFI, 0, false));
		assertEquals("qqvga", streamOn(video, ConnectivityManager.TYPE_WIFI, 0, true));
		assertEquals("qvga", streamOn(video, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA, false));
		assertEquals("qqvga", streamOn(video, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA, true));
		assertEquals("qvga", streamOn(video, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false));
		assertEquals("qqvga", streamOn(video, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, false));
	}

	/** The player alone, with the extras DetailActivity starts it with. */
	private ActivityController<ActivityVideoPlayer> player(ChannelVideo video, int start, int detailType) {
		Bundle b = new Bundle();
		b.putString("play_type", "0");
		b.putString("flv_id", video.video_flvid);
		b.putString("video_title", video.video_title);
		b.putSerializable("offline_channel_video", video);
		b.putInt("play_mode", 101);
		b.putInt("detail_type", detailType);
		b.putInt("start", start);
		b.putString("month", "");
		b.putString("flvid", video.video_flvid);
		return Robolectric.buildActivity(ActivityVideoPlayer.class, new Intent(app, ActivityVideoPlayer.class).putExtras(b));
	}

	/** The stream type the player loads on this network and setting. */
	private String streamOn(ChannelVideo video, int type, int subtype, boolean qqvga) {
		AppRunner.network(type, subtype);
		// Committed before the player is created, so the player reads the setting as it starts.
		app.getSharedPreferences("setting", 0).edit().putBoolean("default_format_qqvga", qqvga).commit();
		// Only create runs here, so the network type can be set before start.
		ActivityController<ActivityVideoPlayer> c = player(video, 0, 0).create();
		// the radio is the player's own telephony service's
		shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(subtype);
		String name = stream(play(c.start().resume().visible().get()));
		// Each player is torn down before the next call builds another one on a different network.
		c.pause().stop().destroy();
		// Takes the text after the last '_' and drops the four characters of ".mp4":
		// "abc_qvga.mp4" becomes "qvga".
		return name.substring(name.lastIndexOf('_') + 1, name.length() - 4);
	}

	/**
	 * The series popup shown while the phone reports no network offers a reload; the page that came
	 * in anyway stays and the reload adds the page again: the playing video is left out of both.
	 */
	@Test
	public void seriesReloadedWhenTheNetworkIsBackLeavesOutThePlayingVideo() throws Exception {
		ChannelVideo video = SliderPages.feed().get(2);
		assertReloadLeavesOut(video, 0);
	}

	/** The same for a recommended video's series, from the recommend feed. */
	@Test
	public void recommendSeriesReloadedLeavesOutThePlayingVideo() throws Exception {
		ChannelVideo video = JsonParser.parserChannelVideosByJsonArray(SliderPages.get(ProtocolManager.getMOMORecommendUrl(app, 0, 12))).get(2);
		assertReloadLeavesOut(video, 1);
	}

	private void assertReloadLeavesOut(ChannelVideo video, int detailType) {
		// Set before the player is built, so it opens in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		// Network type -1 makes the device report no network at all.
		AppRunner.network(-1, 0);
		ActivityVideoPlayer player = player(video, 1, detailType).setup().get();
		click(player, R.id.btn_series);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// Eleven rows arrive even while no network is reported, and the popup still shows its
		// no-network row.
		AppRunner.waitFor(() -> ((ListView) popup.findViewById(R.id.channel_video_list)).getCount() == 11);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.no_network).getVisibility());
		AppRunner.network(ConnectivityManager.TYPE_WIFI, 0);
		// The network is back before the reload row is tapped, so the reload can fetch the page.
		popup.findViewById(R.id.tv_no_network).performClick();
		ListView series = (ListView) popup.findViewById(R.id.channel_video_list);
		AppRunner.waitFor(() -> series.getCount() > 0);
		// the list keeps what it held, so the page shows twice
		assertEquals(22, series.getCount());
		for (int i = 0; i < series.getCount(); i++) {
			assertFalse(video.video_flvid.equals(((ChannelVideo) series.getItemAtPosition(i)).video_flvid));
		}
	}

	/** Opened while the device is held sideways: the screen is locked to portrait, the video plays and the tabs respond. */
	@Test
	public void openedInLandscapePlaysAndTheTabsRespond() throws Exception {
		ChannelVideo video = SliderPages.feed().get(0);
		RuntimeEnvironment.setQualifiers("+land");
		DetailActivity detail = SliderPages.detail(video, 0, null).get();
		// The detail screen requests portrait even though it was created in landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		assertEquals(video.video_flvid + "_qvga.mp4", stream(play(player(detail))));
		click(detail, R.id.btn_video_set);
		ListView list = (ListView) detail.findViewById(R.id.layout_content).findViewById(R.id.channel_video_list);
		AppRunner.waitFor(() -> list.getCount() > 0);
	}

	/** Playing on from the last loaded video fetches the page after it: the next video is the one after it, not it again. */
	@Test
	public void theLastLoadedVideoIsFollowedByTheOneAfterIt() throws Exception {
		DetailActivity detail = SliderPages.detail(SliderPages.feed().get(10), 10, null).get();
		List<?> series = (List<?>) ReflectionHelpers.getField(detail, "mChannelVideoSeries");
		// The test waits until the series holds 13 entries before stepping through them.
		AppRunner.waitFor(() -> series.size() == 13);
		for (int i = 0; i < 12; i++) {
			// Twelve steps walk through the loaded entries, and the last of them makes the screen
			// fetch the following page.
			next();
		}
		AppRunner.waitFor(() -> series.size() > 13);
		next();
		// The expected video is the first entry of the server page fetched with the arguments
		// shown.
		ChannelVideo after = JsonParser.parserChannelVideos(SliderPages.get(ProtocolManager.getCZWBJHVideoDataUrl(app, "", 23, 1))).get(0);
		assertEquals(Tools.getTitlePrefix(after.video_title, "微播江湖"), text(detail, R.id.action_bar_title));
	}

	/** The player's end of a video in landscape with auto-play on. */
	private void next() {
		// DetailActivity reacts to this broadcast, and idle runs its handling before the caller
		// checks anything.
		app.sendBroadcast(new Intent("action_next_video"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A video list shown with an intent that names no video lists the feed, leaving nothing out. */
	@Test
	public void videoListWithoutAVideoIdFills() throws Exception {
		DetailActivity detail = SliderPages.detail(SliderPages.feed().get(0), 0, null).get();
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.layout_content);
		// The view is given an empty intent, so it has no video to leave out of the list.
		new VideoListShowView(detail, content, new Intent()).showView(detail, null, false);
		ListView list = (ListView) content.findViewById(R.id.channel_video_list);
		// All 12 rows of the feed page are listed, none removed.
		AppRunner.waitFor(() -> list.getCount() == 12);
	}
}
