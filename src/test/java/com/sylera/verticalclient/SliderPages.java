package com.sylera.verticalclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylera.verticalclient.activity.DetailActivity;
import com.sylera.verticalclient.activity.SliderActivity;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.verticalclient.resources.ProtocolManager;
import com.sylera.verticalclient.resources.ResourceManager;
import com.sylera.verticalclient.util.JsonParser;
import com.sylera.weibojianghu.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import videosite.VideoSiteServer;

/** What the tests of the slider's pages share: the page in view, its feed's rows, and a finger moving over a view. */
public class SliderPages {

	/** A reply of the server, fetched as the app fetches it. */
	public static JSONObject get(String url) {
		final JSONObject[] reply = new JSONObject[1];
		ResourceManager.getJSONObject(RuntimeEnvironment.getApplication(), url, false, json -> reply[0] = (JSONObject) json);
		AppRunner.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** The home feed's first page. */
	public static List<ChannelVideo> feed() {
		try {
			return JsonParser.parserChannelVideos(get(ProtocolManager.getCZWBJHVideoDataUrl(RuntimeEnvironment.getApplication(), "", 0, 12)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A video's detail screen, opened with the extras a home feed row sends (and a push notification's). */
	public static ActivityController<DetailActivity> detail(ChannelVideo video, int start, String notification) {
		Bundle b = new Bundle();
		b.putSerializable("channelvideo", video);
		b.putInt("start", start);
		b.putInt("detail_type", 0);
		b.putString("month", "");
		b.putString("play_type", "0");
		b.putString("intent_from", "ActivityHome");
		b.putInt("play_mode", 101);
		b.putString("notification", notification);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtras(b);
		return Robolectric.buildActivity(DetailActivity.class, intent).setup();
	}

	public static Activity page(SliderActivity slider) {
		return slider.getLocalActivityManager().getCurrentActivity();
	}

	public static ListView list(Activity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.channel_video_list)).getRefreshableView();
	}

	public static BaseAdapter rows(Activity page) {
		return (BaseAdapter) ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
	}

	/** Waits until the feed holds count rows and has laid them out. */
	public static void waitForRows(final Activity page, final int count) {
		AppRunner.waitFor(() -> rows(page).getCount() == count);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The row the feed shows for position i, as the list builds it. */
	public static View row(Activity page, int i) {
		return rows(page).getView(i, null, list(page));
	}

	public static String rowText(Activity page, int i, int id) {
		return ((TextView) row(page, i).findViewById(id)).getText().toString();
	}

	/** Pulls the feed down from its top (down) or up from its end and lets go. */
	public static void pull(Activity page, boolean down) {
		View feed = page.findViewById(R.id.channel_video_list);
		list(page).setSelection(down ? 0 : list(page).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(feed, 100, down ? 20 : 340, 100, down ? 340 : 20, true);
	}

	/**
	 * Takes the network away (the phone reports none, the site can't be reached, nothing is cached
	 * yet) or gives it back.
	 */
	public static void setNetwork(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		AppRunner.network(on ? ConnectivityManager.TYPE_WIFI : -1, 0);
		VideoSiteServer.setReachable(on);
		for (File f : AQUtility.getCacheDir(app).listFiles()) {
			f.delete();
		}
	}

	/** A finger put down at (x, y0), moved in steps to (x1, y1) and, if lift, taken off; the looper runs between steps. */
	public static void drag(View v, float x, float y0, float x1, float y1, boolean lift) {
		// A finger on the screen puts the window in touch mode, as the system does.
		v.getViewRootImpl().touchModeChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + (x1 - x) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		if (lift) {
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
