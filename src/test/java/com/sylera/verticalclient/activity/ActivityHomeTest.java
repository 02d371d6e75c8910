/*
 * Exercises the home page inside SliderActivity against the fake video site: paging and reloading
 * the feed, filtering by month, the floating clock and go-top button, opening a row, the
 * no-network panel, the desktop shortcut offer and the play-statistics queue. home() builds the
 * slider and waits for the first 12 rows, so tests that need a loaded feed start from the same
 * state. Tests that take the network or the site away give it back in finally, because
 * SliderPages.setNetwork and VideoSiteServer.setReachable change state the next test would see.
 * Two tests call utility classes directly, for the month list and the statistics queue.
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.SliderPages;
import com.sylera.verticalclient.data.DataHandler;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.VVStatisticUtil;
import com.sylera.weibojianghu.R;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import videosite.VideoSiteServer;

@RunWith(AppRunner.class)
public class ActivityHomeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Waiting for 12 rows, the size of the first page, ensures the feed has loaded and been laid
	 * out before the test touches it.
	 */
	private Activity home() {
		SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
		Activity home = SliderPages.page(slider);
		SliderPages.waitForRows(home, 12);
		return home;
	}

	@Test
	public void pullUpAppendsTheNextPagePullDownReloadsTheFirst() {
		Activity home = home();
		// The counts 12, 24, 25 show two full pages and a third holding one row; the third pull up
		// then adds nothing.
		SliderPages.pull(home, false);
		SliderPages.waitForRows(home, 24);
		assertEquals("江湖小剧场 第13期 掌门的生日", SliderPages.rowText(home, 12, R.id.video_title));
		SliderPages.pull(home, false);
		SliderPages.waitForRows(home, 25);
		SliderPages.pull(home, false);
		// With no new rows to wait for, the test takes the period picker becoming enabled again as
		// the end of the request.
		AppRunner.waitFor(() -> home.findViewById(R.id.period_picker).isEnabled());
		assertEquals(25, SliderPages.rows(home).getCount());
		// Pulling down from the top drops the appended pages and shows the first page alone again.
		SliderPages.pull(home, true);
		SliderPages.waitForRows(home, 12);
	}

	@Test
	public void aFailedReloadAfterPagingPastTheEndKeepsTheListInView() {
		Activity home = home();
		SliderPages.pull(home, false);
		SliderPages.waitForRows(home, 24);
		SliderPages.pull(home, false);
		SliderPages.waitForRows(home, 25);
		SliderPages.pull(home, false);
		AppRunner.waitFor(() -> home.findViewById(R.id.period_picker).isEnabled());
		// setNetwork(false) also empties the cache directory, so the reload cannot be answered
		// from cached replies.
		SliderPages.setNetwork(false);
		try {
			SliderPages.pull(home, true);
			AppRunner.waitFor(() -> home.findViewById(R.id.period_picker).isEnabled());
			// A failed reload keeps the rows already shown: the no-network panel stays hidden and
			// only a toast reports no data.
			assertEquals(View.GONE, home.findViewById(R.id.no_network).getVisibility());
			assertEquals(View.VISIBLE, home.findViewById(R.id.channel_data_content).getVisibility());
			assertEquals(app.getString(R.string.home_no_data), ShadowToast.getTextOfLatestToast());
		} finally {
			SliderPages.setNetwork(true);
		}
	}

	@Test
	public void pickingAMonthLoadsItWholeAndAllGoesBackToPaging() {
		Activity home = home();
		TextView period = (TextView) home.findViewById(R.id.channel_period_txtv);
		// A month loads whole in one request, here 7 rows rather than a 12-row page.
		pickMonth(home, "2013年08月");
		SliderPages.waitForRows(home, 7);
		assertEquals("2013年08月", period.getText().toString());
		assertEquals("江湖小剧场 第20期 屋顶赏月", SliderPages.rowText(home, 0, R.id.video_title));
		pickMonth(home, "全部");
		SliderPages.waitForRows(home, 12);
		// Choosing "全部" returns the label to the app's name instead of a month.
		assertEquals(app.getString(R.string.app_name), period.getText().toString());
	}

	/**
	 * Opens the month popup, finds the label among its items and clicks it; item 0 must be "全部".
	 * setSelection scrolls the item into view first because performItemClick needs its child view,
	 * whose index is the position minus the first visible one, e.g. position 9 with position 4
	 * first visible is child 5.
	 */
	private static void pickMonth(Activity home, String label) {
		home.findViewById(R.id.period_picker).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView months = (ListView) popup.getContentView();
		AppRunner.waitFor(() -> months.getChildCount() > 0);
		assertEquals("全部", months.getItemAtPosition(0));
		for (int i = 0; i < months.getCount(); i++) {
			if (label.equals(months.getItemAtPosition(i))) {
				months.setSelection(i);
				AppRunner.waitFor(() -> months.getChildAt(0) != null);
				months.performItemClick(months.getChildAt(i - months.getFirstVisiblePosition()), i, i);
			}
		}
	}

	@Test
	public void theClockShowsTheDateOfTheRowInViewAndGoTopGoesBack() {
		Activity home = home();
		View feed = home.findViewById(R.id.channel_video_list);
		ListView list = SliderPages.list(home);
		View clock = home.findViewById(R.id.layout_clock);
		// Dragging up without lifting scrolls past the first rows while the finger stays down.
		SliderPages.drag(feed, 100, 340, 100, 40, false);
		assertTrue(list.getFirstVisiblePosition() > 2);
		assertEquals(View.VISIBLE, clock.getVisibility());
		// The list's positions run two ahead of the wrapped adapter's rows, so the adapter item in
		// view is the first visible position minus 2.
		ChannelVideo inView = (ChannelVideo) SliderPages.rows(home).getItem(list.getFirstVisiblePosition() - 2);
		assertEquals(inView.video_pub_time, ((TextView) clock.findViewById(R.id.clock_digital_date)).getText().toString());
		// A short drag back down, this time with a lift, after which the go-top button is
		// expected.
		SliderPages.drag(feed, 100, 40, 100, 140, true);
		View goTop = home.findViewById(R.id.go_top);
		assertEquals(View.VISIBLE, goTop.getVisibility());
		goTop.performClick();
		AppRunner.waitFor(() -> list.getFirstVisiblePosition() == 0);
	}

	@Test
	public void aRowTapOpensTheVideosDetail() {
		Activity home = home();
		// Row 2 must carry the video jhs23 and send its own position as start.
		SliderPages.row(home, 2).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("jhs23", ((ChannelVideo) detail.getSerializableExtra("channelvideo")).video_flvid);
		assertEquals("ActivityHome", detail.getStringExtra("intent_from"));
		assertEquals(2, detail.getIntExtra("start", -1));
	}

	@Test
	public void withoutANetworkTheNoNetworkPanelShowsAndItsRefreshRetries() {
		// Taken away before the slider is built, so the very first load fails.
		SliderPages.setNetwork(false);
		try {
			SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
			Activity home = SliderPages.page(slider);
			View panel = home.findViewById(R.id.no_network);
			AppRunner.waitFor(() -> panel.getVisibility() == View.VISIBLE);
			// Only one network-error dialog, however many parts of the page failed to load.
			assertEquals(1, dialogsSaying(R.string.network_error));
			home.findViewById(R.id.no_network_refresh).performClick();
			// Refresh while still offline only shows the error again as a toast.
			assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
			SliderPages.setNetwork(true);
			home.findViewById(R.id.no_network_refresh).performClick();
			SliderPages.waitForRows(home, 12);
			assertEquals(View.GONE, panel.getVisibility());
		} finally {
			SliderPages.setNetwork(true);
		}
	}

	@Test
	public void theDesktopShortcutIsOfferedOnce() {
		home();
		// dialogsSaying counts every dialog shown so far in this test, so 1 again after the second
		// home() means the offer was not repeated.
		assertEquals(1, dialogsSaying(R.string.shortcut));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (app.getString(R.string.shortcut).equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Intent shortcut = null;
		// The last install-shortcut broadcast is kept; if none was sent, shortcut stays null and
		// the next line fails.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			shortcut = "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? i : shortcut;
		}
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		home();
		assertEquals(1, dialogsSaying(R.string.shortcut));
	}

	@Test
	public void withANetworkThePlayStatisticsQueueIsSent() {
		// A queued record must exist before home() so that loading the page sends it.
		VVStatisticUtil.addRecord(app, "1379400000000", "jhs01");
		// How many plays the fake site has counted for jhs01 before the send.
		int played = VideoSiteServer.times("jhs01");
		home();
		AppRunner.waitFor(() -> VideoSiteServer.times("jhs01") == played + 1);
		// Sent and counted: the record leaves the queue.
		AppRunner.waitFor(() -> DataHandler.select(app, "vv_table").getCount() == 0);
	}

	@Test
	public void aPlayStatisticTheSiteDoesNotAnswerStaysQueued() {
		// Only the site is unreachable; the phone still reports a network, so the send is
		// attempted and fails.
		VideoSiteServer.setReachable(false);
		try {
			VVStatisticUtil.runVideoPlayStatistic(app, "1379400000000", "jhs01");
			// The failed send leaves exactly one record in vv_table.
			AppRunner.waitFor(() -> DataHandler.select(app, "vv_table").getCount() == 1);
		} finally {
			VideoSiteServer.setReachable(true);
		}
	}

	@Test
	public void theMonthListRunsFromTheStartDatesMonthToTheEndDatesAcrossTheYear() throws Exception {
		// Each month from the start date's to the end date's maps to its yyyyMM value, partial
		// months at both ends included: 2012-11-30 to 2013-02-01 gives four months across the
		// year's end, plus "全部" with an empty value.
		HashMap<String, String> months = Tools.getDropdownData(app,
				new JSONObject("{data:{start_date:'2012-11-30 11:00:00', end_date:'2013-02-01 08:00:00'}}"));
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("全部", "");
		expected.put("2012年11月", "201211");
		expected.put("2012年12月", "201212");
		expected.put("2013年01月", "201301");
		expected.put("2013年02月", "201302");
		assertEquals(expected, months);
	}

	private int dialogsSaying(int message) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf keeps a dialog without a message from throwing; such a dialog never
			// matches.
			if (d instanceof AlertDialog && app.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				n++;
			}
		}
		return n;
	}
}
