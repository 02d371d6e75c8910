package com.sylera.verticalclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.SliderPages;
import com.sylera.verticalclient.activity.ActivityShareBind;
import com.sylera.verticalclient.activity.ActivityShareUnbind;
import com.sylera.verticalclient.activity.ActivityVideoPlayer;
import com.sylera.verticalclient.activity.DetailActivity;
import com.sylera.verticalclient.util.Preference;
import com.sylera.verticalclient.util.ShareToRenren;
import com.sylera.weibojianghu.R;
import com.sylera.weibojianghu.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing from the player on a video's detail screen: each target from the popup's button to the toast. */
@RunWith(AppRunner.class)
public class SharePopupTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityVideoPlayer player;

	@Before
	public void setUp() throws Exception {
		online(true);
		// the Renren sign-in is kept by its SDK, outside this test's preferences
		ShareToRenren.getInstance(app).unbind();
		DetailActivity detail = SliderPages.detail(SliderPages.feed().get(0), 0, null).get();
		player = (ActivityVideoPlayer) detail.getLocalActivityManager().getActivity("ActivityVideoPlayer");
	}

	private void online(boolean on) {
		AppRunner.network(on ? ConnectivityManager.TYPE_WIFI : -1, 0);
	}

	/** The player's share button opens the popup; its buttons. */
	private View openShare() {
		player.findViewById(R.id.btn_share).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the last click started: its class, then it is built as the system would. */
	private <T extends Activity> T follow(Class<T> cls, int shareType) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		assertEquals(shareType, next.getIntExtra("share_type", -1));
		T started = Robolectric.buildActivity(cls, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	private static void toast(String text) {
		AppRunner.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String sdk(String key) {
		return Preference.getPreferenceInfo("sdk", app, key);
	}

	// ---- one per target ----

	@Test
	public void sinaBindsFirstThenSharesAndTheDetailScreenNamesTheAccount() {
		View popup = openShare();
		click(popup, R.id.popo_share_sina);
		assertTrue(follow(ActivityShareBind.class, 1).isFinishing());
		assertFalse(sdk("sina_token_bind").isEmpty() || sdk("sina_nick").isEmpty());
		toast(sdk("sina_nick") + "分享成功");
	}

	@Test
	public void qzoneBindsFirstThenSharesAndTheDetailScreenNamesTheAccount() {
		click(openShare(), R.id.popo_share_qzone);
		assertTrue(follow(ActivityShareBind.class, 2).isFinishing());
		assertFalse(sdk("qzone_bind_AccessToken").isEmpty() || sdk("qzone_nick").isEmpty());
		toast(sdk("qzone_nick") + "分享成功");
	}

	@Test
	public void renrenBindsWhenNotBoundThenSharesAtOnce() {
		View popup = openShare();
		click(popup, R.id.popo_share_renren);
		assertTrue(follow(ActivityShareBind.class, 0).isFinishing());
		AppRunner.waitFor(() -> !sdk("renren_nick").isEmpty());
		String nick = sdk("renren_nick");
		toast(nick + "分享成功");
		ShadowToast.reset();
		click(popup, R.id.popo_share_renren);
		toast(nick + "分享成功");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void weixinAndMomentsShareOnceEachAndWeixinAnswersWithTheResult() {
		View popup = openShare();
		for (int button : new int[] { R.id.popo_share_weixin, R.id.popo_share_weixin_quan }) {
			ShadowToast.reset();
			click(popup, button);
			assertTrue(follow(WXEntryActivity.class, -1).isFinishing());
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		click(popup, R.id.popo_share_weixin);
		assertEquals("刚刚点击过分享微信了~", ShadowToast.getTextOfLatestToast());
		click(popup, R.id.popo_share_weixin_quan);
		assertEquals("刚刚点击过分享到朋友圈了~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// a cancel is silent, an error is told
		assertNull(weixinAnswers(-2));
		assertEquals("分享失败", weixinAnswers(-1));
	}

	@Test
	public void settingsShowsTheBoundAccountsAndUnbindsThem() {
		Preference.setPreferenceInfo("sdk", app, "sina_token_bind", "t1");
		Preference.setPreferenceInfo("sdk", app, "sina_nick", "江湖客");
		Preference.setPreferenceInfo("sdk", app, "qzone_bind_AccessToken", "t2");
		Preference.setPreferenceInfo("sdk", app, "qzone_nick", "小师妹");
		ShareToRenren.getInstance(player).bind(new ShareToRenren.OnBindListener() {
			public void onBindSuccess() {
			}

			public void onBindCancel() {
			}
		});
		AppRunner.waitFor(() -> !sdk("renren_nick").isEmpty());

		click(openShare(), R.id.popo_share_settings);
		ActivityShareUnbind unbind = follow(ActivityShareUnbind.class, -1);
		assertEquals(sdk("renren_nick"), text(unbind, R.id.share_item_text_renren));
		assertEquals("江湖客", text(unbind, R.id.share_item_text_sina));
		assertEquals("小师妹", text(unbind, R.id.qzone));

		View screen = unbind.getWindow().getDecorView();
		click(screen, R.id.share_item_btn_sina);
		assertEquals("新浪微博未绑定", text(unbind, R.id.share_item_text_sina));
		assertFalse(unbind.findViewById(R.id.share_item_btn_sina).isEnabled());
		assertEquals("", sdk("sina_token_bind"));
		click(screen, R.id.share_item_btn_renren);
		assertEquals("人人网未绑定", text(unbind, R.id.share_item_text_renren));
		assertFalse(ShareToRenren.getInstance(app).isBindValid());
		click(screen, R.id.landqq);
		assertEquals("QQ空间未绑定", text(unbind, R.id.qzone));
		assertEquals("", sdk("qzone_bind_AccessToken"));
		click(screen, R.id.action_bar_back);
		assertTrue(unbind.isFinishing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---- the rules ----

	@Test
	public void withoutANetworkOnlySettingsOpens() {
		View popup = openShare();
		online(false);
		for (int button : new int[] { R.id.popo_share_sina, R.id.popo_share_qzone, R.id.popo_share_renren,
				R.id.popo_share_weixin, R.id.popo_share_weixin_quan }) {
			ShadowToast.reset();
			click(popup, button);
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		click(popup, R.id.popo_share_settings);
		follow(ActivityShareUnbind.class, -1);
	}

	@Test
	public void anExpiredSinaTokenIsDroppedAndTheBindOpensAgain() {
		Preference.setPreferenceInfo("sdk", app, "sina_token_bind", "stale");
		View popup = openShare();
		click(popup, R.id.popo_share_sina);
		toast("新浪微博授权过期，重新授权");
		assertEquals("", sdk("sina_token_bind"));
		follow(ActivityShareBind.class, 1);
		// one Sina share per opened popup
		click(popup, R.id.popo_share_sina);
		assertEquals("刚刚点击过分享新浪微博了~", ShadowToast.getTextOfLatestToast());
	}

	/** WeChat hands its answer to WXEntryActivity; the toast it shows. */
	private String weixinAnswers(int errCode) {
		ShadowToast.reset();
		Intent answer = new Intent(app, WXEntryActivity.class).putExtra("wx_err_code", errCode);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}
}
