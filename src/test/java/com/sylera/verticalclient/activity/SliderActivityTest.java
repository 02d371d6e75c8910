/*
 * Tests SliderActivity's side menu and page switching. Each test gets a fresh slider from the
 * field, as JUnit builds a new test instance per method. The menu counts as open when the R.id.app
 * view's AbsoluteLayout x is above zero; a drag from x 150 to 300 opens it and one from 300 to 100
 * closes it. settle() advances the main looper two seconds so a slide or page switch has finished
 * before any check, and SliderPages.page gives the activity shown inside the slider.
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.sylera.verticalclient.SliderPages;
import com.sylera.verticalclient.AppRunner;
import com.sylera.weibojianghu.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(AppRunner.class)
public class SliderActivityTest {

	private final SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();

	@Test
	public void theMenuOpensAndClosesAndItsEntriesSwitchThePage() {
		Activity home = SliderPages.page(slider);
		assertTrue(home instanceof ActivityHome);
		// The action bar's back button toggles the menu: one tap opens it, a second closes it.
		tap(home, R.id.action_bar_back);
		assertTrue(menuOpen());
		tap(home, R.id.action_bar_back);
		assertFalse(menuOpen());
		SliderPages.drag(slider.getWindow().getDecorView(), 150, 300, 300, 310, true);
		settle();
		assertTrue(menuOpen());
		SliderPages.drag(slider.getWindow().getDecorView(), 300, 300, 100, 310, true);
		settle();
		assertFalse(menuOpen());

		assertEquals(ActivityMoMoCommend.class, pick(R.id.btn_momo_recommend).getClass());
		assertEquals(ActivityOffline.class, pick(R.id.btn_offline).getClass());
		assertEquals(ActivitySettings.class, pick(R.id.btn_settings).getClass());
		assertEquals(UmengActivity.class, pick(R.id.btn_umeng).getClass());
		home = pick(R.id.btn_home);
		assertEquals(ActivityHome.class, home.getClass());
		// Choosing home again returns the very same activity instance, so that page is reused
		// rather than rebuilt.
		assertSame(home, pick(R.id.btn_home));
	}

	@Test
	public void theFlipsSwitchBetweenHomeAndRecommendAndGo2OfflineOpensOffline() {
		tap(SliderPages.page(slider), R.id.btn_jump_to_momo);
		assertEquals(ActivityMoMoCommend.class, SliderPages.page(slider).getClass());
		// Once the looper has settled, the flip leaves no rotation on the app view.
		assertEquals(0f, slider.findViewById(R.id.app).getRotationY(), 0f);
		tap(SliderPages.page(slider), R.id.btn_jump_to_home);
		assertEquals(ActivityHome.class, SliderPages.page(slider).getClass());
		tap(SliderPages.page(slider), R.id.go_2_offline);
		assertEquals(ActivityOffline.class, SliderPages.page(slider).getClass());
	}

	@Test
	public void aPageSwitchBroadcastOpensTheNamedPageAndOneWithoutANameIsIgnored() {
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(slider);
		broadcasts.sendBroadcast(new Intent("slide_no_anim").putExtra("slide_2_class_name", ActivitySettings.class.getName()));
		settle();
		assertEquals(ActivitySettings.class, SliderPages.page(slider).getClass());
		broadcasts.sendBroadcast(new Intent("slide_no_anim"));
		settle();
		// A broadcast without slide_2_class_name leaves the current page as it was.
		assertEquals(ActivitySettings.class, SliderPages.page(slider).getClass());
	}

	@Test
	public void openCLDStartsAnAppsLauncherAndDoesNothingForAMissingAppOrOneWithoutALauncher() {
		ShadowPackageManager packages = shadowOf(slider.getPackageManager());
		// Neither a missing package nor one added without a launcher activity leads to a started
		// activity.
		SliderActivity.openCLD("com.example.absent", slider);
		packages.addPackage("com.example.service");
		SliderActivity.openCLD("com.example.service", slider);
		assertNull(shadowOf(slider).getNextStartedActivity());

		packages.addPackage("com.example.game");
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only an activity that answers MAIN with the LAUNCHER category is found, and openCLD
		// starts that component.
		packages.addIntentFilterForActivity(main, launcher);
		SliderActivity.openCLD("com.example.game", slider);
		assertEquals(main, shadowOf(slider).getNextStartedActivity().getComponent());
	}

	@Test
	public void backOpensTheExitDialogAndConfirmingLeaves() {
		slider.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(slider.getString(R.string.exit_warning), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the click so the finish has happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(slider.isFinishing());
	}

	/** Opens the menu and taps the entry; gives the page then in view, with the menu closed. */
	private Activity pick(int entry) {
		SliderPages.drag(slider.getWindow().getDecorView(), 150, 300, 300, 310, true);
		settle();
		assertTrue(menuOpen());
		slider.findViewById(entry).performClick();
		settle();
		assertFalse(menuOpen());
		return SliderPages.page(slider);
	}

	private void tap(Activity page, int id) {
		page.findViewById(id).performClick();
		settle();
	}

	private boolean menuOpen() {
		// The app view is shifted right while the menu shows, so a positive x means open.
		return ((AbsoluteLayout.LayoutParams) slider.findViewById(R.id.app).getLayoutParams()).x > 0;
	}

	private static void settle() {
		// Runs everything due within the next two seconds, so callers see the final position and
		// page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
