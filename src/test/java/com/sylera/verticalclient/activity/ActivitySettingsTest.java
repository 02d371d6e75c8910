/*
 * Robolectric tests for the settings page and the app-recommend page, each shown inside
 * SliderActivity. open builds the main screen, clicks a menu button and fetches the child page
 * that the click started. The tests then click the page's views and check three things: the
 * "setting" SharedPreferences, the broadcasts the shadow Application recorded, and the latest
 * shadow AlertDialog. Values written with Preference.setUserInfo before open set the state a page
 * starts in, such as a logged-in user or an update put off.
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.util.Preference;
import com.sylera.weibojianghu.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppRunner.class)
public class ActivitySettingsTest {

	/** The app's main screen with the page the menu button opens. */
	static Activity open(int menuButton, Class<? extends Activity> page) {
		// setup() runs the full create-start-resume-visible sequence, so the menu buttons exist
		// and respond to performClick.
		SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
		slider.findViewById(menuButton).performClick();
		// The child is looked up by the page class's simple name. If the click started no child
		// under that id, the lookup returns null.
		return slider.getLocalActivityManager().getActivity(page.getSimpleName());
	}

	/**
	 * Returns the action of the newest broadcast the app sent. If nothing was sent, sent.size() -
	 * 1 is -1 and get throws.
	 */
	private static String lastBroadcast() {
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void switchesWriteTheirKeysAndPushBroadcasts() {
		Activity settings = open(R.id.btn_settings, ActivitySettings.class);
		View root = settings.getWindow().getDecorView();
		// This is the same preferences file the page writes. Each assertion below reads it right
		// after a click.
		SharedPreferences setting = settings.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Logout shows only to a logged-in user.
		assertEquals(View.GONE, settings.findViewById(R.id.settings_account).getVisibility());
		// The switches are found by tag, and each tag matches the preference key that switch
		// writes.
		CheckBox push = (CheckBox) root.findViewWithTag("push");
		assertTrue(push.isChecked());
		push.performClick();
		// The default passed to getBoolean is the opposite of the expected value. The assertion
		// therefore fails unless the click really stored the key.
		assertFalse(setting.getBoolean("push", true));
		assertEquals("com.sylera.verticalclient.service.UN_PUSH_MESSAGE", lastBroadcast());
		push.performClick();
		assertTrue(setting.getBoolean("push", false));
		assertEquals("com.sylera.verticalclient.service.BEGIN_PUSH_MESSAGE", lastBroadcast());

		root.findViewWithTag("wifi").performClick();
		root.findViewWithTag("net2G3G").performClick();
		// The warning switch is found by id, not by tag. Its key is net2G3Gwarn.
		settings.findViewById(R.id.settings_2g_3g_warn).performClick();
		assertFalse(setting.getBoolean("wifi", true));
		assertFalse(setting.getBoolean("net2G3G", true));
		assertFalse(setting.getBoolean("net2G3Gwarn", true));
		// The page shows what was kept.
		assertFalse(((CheckBox) open(R.id.btn_settings, ActivitySettings.class).findViewById(R.id.settings_2g_3g_warn)).isChecked());
	}

	@Test
	public void checkUpdateAsksTheServer() {
		// The user put the update off just now, so the automatic check at start stays quiet.
		Preference.setUserInfo(RuntimeEnvironment.getApplication(), "download_cancel_time", "" + System.currentTimeMillis());
		Activity settings = open(R.id.btn_settings, ActivitySettings.class);
		// The start may have asked something of its own (the shortcut).
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		settings.findViewById(R.id.check_update_btn).performClick();
		// The update dialog does not appear at the moment of the click, so the test waits until
		// the latest dialog is a different object.
		AppRunner.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		// The server's data holds a newer version than the app's.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A positive button labelled download_now marks this as the update offer and not some
		// other dialog.
		assertEquals(settings.getString(R.string.download_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void logoutReturnsTheMenuToLoggedOut() {
		Context app = RuntimeEnvironment.getApplication();
		// These three user-info values make both the sidebar and the settings page open in the
		// logged-in state.
		Preference.setUserInfo(app, "user_hex", "abc123");
		Preference.setUserInfo(app, "userid", "31000101");
		Preference.setUserInfo(app, "nickname", "小虾米");
		Activity settings = open(R.id.btn_settings, ActivitySettings.class);
		// The settings page is a child of SliderActivity, so its parent holds the sidebar's nick
		// and login views.
		Activity slider = settings.getParent();
		TextView nick = (TextView) slider.findViewById(R.id.user_nick);
		View loginPanel = slider.findViewById(R.id.sidebar_none_login_layout);
		assertEquals("小虾米", nick.getText().toString());
		assertEquals(View.INVISIBLE, loginPanel.getVisibility());

		View logout = settings.findViewById(R.id.settings_account);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		// Idling runs the work the logout posted, so the page and sidebar have updated before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		// After logout, getUserInfo returns an empty string for the cleared keys.
		assertEquals("", Preference.getUserInfo(app, "user_hex"));
		assertEquals("", Preference.getUserInfo(app, "nickname"));
		assertEquals(View.GONE, logout.getVisibility());
		assertEquals("", nick.getText().toString());
		assertEquals(View.VISIBLE, loginPanel.getVisibility());
	}

	@Test
	public void appRecommendListIsFilledAndBackGoesToTheParent() {
		Activity umeng = open(R.id.btn_umeng, UmengActivity.class);
		assertTrue(((ListView) umeng.findViewById(R.id.lv_umeng_ad)).getAdapter().getCount() > 0);
		// Only ACTION_DOWN is sent. The dialog's text is then read through its shadow.
		umeng.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// SliderActivity asks before leaving.
		assertEquals(umeng.getString(R.string.exit_warning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
