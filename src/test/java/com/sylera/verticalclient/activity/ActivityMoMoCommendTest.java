/*
 * Tests the recommend page the slider opens from its side menu, against the fake video site:
 * paging, reloading and go-top, the no-network panel, and opening a row's detail. recommend()
 * clicks the menu button and returns whatever page the slider then shows without waiting, so each
 * test waits for rows or the panel itself.
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.SliderPages;
import com.sylera.verticalclient.model.ChannelVideo;
import com.sylera.weibojianghu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class ActivityMoMoCommendTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The recommend page, opened from the side menu. */
	private Activity recommend() {
		SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
		slider.findViewById(R.id.btn_momo_recommend).performClick();
		return SliderPages.page(slider);
	}

	@Test
	public void pullUpAppendsPullDownReloadsAndGoTopGoesBack() {
		Activity recommend = recommend();
		SliderPages.waitForRows(recommend, 12);
		// Once rows are shown the empty-page watermark is hidden.
		assertEquals(View.GONE, recommend.findViewById(R.id.water_mark_rl).getVisibility());
		assertEquals("街头手绘三分钟", SliderPages.rowText(recommend, 0, R.id.video_title));
		SliderPages.pull(recommend, false);
		// The second page holds a single row; a further pull up adds nothing and ends in the
		// no-data toast.
		SliderPages.waitForRows(recommend, 13);
		SliderPages.pull(recommend, false);
		AppRunner.waitFor(() -> app.getString(R.string.home_no_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, SliderPages.rows(recommend).getCount());
		// A short drag down from near the top, lifted, is what makes the go-top button appear
		// here.
		SliderPages.drag(recommend.findViewById(R.id.channel_video_list), 100, 100, 100, 200, true);
		View goTop = recommend.findViewById(R.id.go_top);
		assertEquals(View.VISIBLE, goTop.getVisibility());
		goTop.performClick();
		AppRunner.waitFor(() -> SliderPages.list(recommend).getFirstVisiblePosition() == 0);
		SliderPages.pull(recommend, true);
		SliderPages.waitForRows(recommend, 12);
	}

	@Test
	public void withoutANetworkTheNoNetworkPanelShowsAndItsRefreshRetries() {
		// Restored in finally as well, because a failed assertion would otherwise leave the
		// network off for later tests.
		SliderPages.setNetwork(false);
		try {
			Activity recommend = recommend();
			View panel = recommend.findViewById(R.id.no_network);
			AppRunner.waitFor(() -> panel.getVisibility() == View.VISIBLE);
			SliderPages.setNetwork(true);
			recommend.findViewById(R.id.no_network_refresh).performClick();
			SliderPages.waitForRows(recommend, 12);
			assertEquals(View.GONE, panel.getVisibility());
		} finally {
			SliderPages.setNetwork(true);
		}
	}

	@Test
	public void aRowTapOpensTheVideosDetail() {
		Activity recommend = recommend();
		SliderPages.waitForRows(recommend, 12);
		SliderPages.row(recommend, 1).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 must carry rec02, and the page reports itself with detail_type 1 where the home
		// feed sends 0.
		assertEquals("rec02", ((ChannelVideo) detail.getSerializableExtra("channelvideo")).video_flvid);
		assertEquals("ActivityMomoRecommend", detail.getStringExtra("intent_from"));
		assertEquals(1, detail.getIntExtra("detail_type", -1));
	}
}
