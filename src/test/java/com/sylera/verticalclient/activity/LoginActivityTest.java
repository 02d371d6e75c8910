/*
 * Robolectric tests that walk the account screens as a user does: they open activities from the
 * intents the app itself starts, fill fields, click buttons and wait for the server's replies
 * through AppRunner.waitFor. The static helpers next, open, type, text and toast are shared with
 * RegisterActivityTest. next drains the shadow application's queue of started activities, so each
 * call consumes every intent it passes over. Stored login state is read back through Preference,
 * and these tests treat an empty user_hex as logged out.
 */
package com.sylera.verticalclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.SliderPages;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Login;
import com.sylera.verticalclient.util.Preference;
import com.sylera.weibojianghu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of the side menu: register, log in, log out; the login screen's error paths. */
@RunWith(AppRunner.class)
public class LoginActivityTest {

	/** The next activity started of the given class (others started meanwhile are skipped). */
	static Intent next(Class<?> cls) {
		// Each loop pass removes one intent from the queue; intents of another class are dropped,
		// not put back, so a later call cannot find them.
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		// Reached once the queue is empty, which fails the test instead of returning null.
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs the activity through its start-up lifecycle up to visible, so its views can
		// be found and clicked at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String expected) {
		// Polls until the latest toast has exactly this text, so a reply that arrives some time
		// after the click is still caught.
		AppRunner.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logs in from the menu's login button; returns the login screen after its reply came. */
	static LoginActivity login(Activity slider, String account, String pwd) {
		slider.findViewById(R.id.sidebar_login_btn).performClick();
		LoginActivity a = open(LoginActivity.class, next(LoginActivity.class));
		type(a, R.id.account, account);
		type(a, R.id.pwd, pwd);
		// Cleared before the click so a toast left from an earlier step cannot satisfy the
		// caller's wait.
		ShadowToast.reset();
		a.findViewById(R.id.login).performClick();
		// The reply may still be pending on return; callers wait for it themselves, as
		// registerFromLoginThenLogOutAndLogIn does on isFinishing.
		return a;
	}

	@Test
	public void registerFromLoginThenLogOutAndLogIn() {
		ActivityController<SliderActivity> menu = Robolectric.buildActivity(SliderActivity.class).setup();
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.sidebar_none_login_layout).getVisibility());
		menu.get().findViewById(R.id.sidebar_login_btn).performClick();
		LoginActivity login = open(LoginActivity.class, next(LoginActivity.class));
		login.findViewById(R.id.register).performClick();
		Intent toRegister = next(RegisterActivity.class);
		// Compare RegisterActivityTest, where a register screen opened without this intent starts
		// no screen after success; here a SliderActivity is started and taken from the queue
		// further down.
		assertEquals(Constants.LOGINFLAG, toRegister.getFlags());

		RegisterActivity reg = open(RegisterActivity.class, toRegister);
		final ImageView code = (ImageView) reg.findViewById(R.id.iv_verifycode);
		// The form is filled only after the captcha picture has arrived.
		AppRunner.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		// A unique account per run: with nanoTime 123456789012 the account is r123456789012 and
		// the nickname nick789012, its last six characters.
		String account = "r" + System.nanoTime(), nick = "nick" + account.substring(account.length() - 6);
		type(reg, R.id.et_account, account);
		type(reg, R.id.et_nickname, nick);
		type(reg, R.id.et_password, "secret1");
		type(reg, R.id.et_confirm_password, "secret1");
		type(reg, R.id.et_verifycode, "ab12");
		reg.findViewById(R.id.btn_submit).performClick();
		toast(reg.getString(R.string.register_success));
		assertTrue(reg.isFinishing());
		assertEquals(nick, Preference.getUserInfo(reg, "nickname"));
		assertEquals(account, Preference.getUserInfo(reg, Constants.USER_ACCOUNT));
		// A fresh SliderActivity is built from the intent the register screen started, and menu
		// now controls it.
		menu = Robolectric.buildActivity(SliderActivity.class, next(SliderActivity.class)).setup();
		final SliderActivity slider = menu.get();
		assertEquals(nick, text(slider, R.id.user_nick));
		assertEquals(View.INVISIBLE, slider.findViewById(R.id.sidebar_none_login_layout).getVisibility());

		// 注销 on the settings page: the menu returns to its logged-out state.
		slider.findViewById(R.id.btn_settings).performClick();
		// SliderPages.page gives the activity currently shown inside the slider, here the settings
		// page opened by the line above.
		SliderPages.page(slider).findViewById(R.id.settings_account).performClick();
		// Log-out completes asynchronously, so the test waits for the nickname to clear before
		// checking the layout and the stored hex.
		AppRunner.waitFor(() -> text(slider, R.id.user_nick).isEmpty());
		assertEquals(View.VISIBLE, slider.findViewById(R.id.sidebar_none_login_layout).getVisibility());
		assertEquals("", Preference.getUserInfo(slider, "user_hex"));

		final LoginActivity again = login(slider, account, "secret1");
		AppRunner.waitFor(() -> again.isFinishing());
		assertEquals(again.getString(R.string.login_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(nick, Preference.getUserInfo(again, "nickname"));
		// The face URL must end with the stored userid, e.g. userid 42 gives a URL ending in
		// /face/42.png.
		assertTrue(Preference.getUserInfo(again, "ufaceurl").endsWith("/face/" + Preference.getUserInfo(again, "userid") + ".png"));
		assertEquals(16, Preference.getUserInfo(again, "user_hex").length());
		// The menu stayed resumed while the login screen worked; the checks that follow rely on
		// this pause and resume to see the new user.
		menu.pause().resume();
		assertEquals(nick, text(slider, R.id.user_nick));
		final ImageView photo = (ImageView) slider.findViewById(R.id.user_photo);
		AppRunner.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 160); // the server's picture
		assertEquals(View.INVISIBLE, slider.findViewById(R.id.sidebar_none_login_layout).getVisibility());
	}

	@Test
	public void loginErrors() {
		final LoginActivity a = open(LoginActivity.class, null);
		// The captcha field starts hidden and shows only once a reply asks for it.
		assertEquals(View.GONE, a.findViewById(R.id.auth_code).getVisibility());
		type(a, R.id.account, "xiaoxia@example.com");
		a.findViewById(R.id.login).performClick();
		// An empty password fails at once, before any reply could arrive.
		assertEquals(Login.EEROR_LOGIN_NAMEorPWD, ShadowToast.getTextOfLatestToast());

		type(a, R.id.pwd, "wrong1");
		a.findViewById(R.id.login).performClick();
		toast("密码错误");
		assertEquals("", Preference.getUserInfo(a, "user_hex"));

		// After repeated failures the reply asks for the captcha: its field and picture show.
		type(a, R.id.account, "nobody" + System.nanoTime());
		for (int i = 0; a.findViewById(R.id.auth_code).getVisibility() != View.VISIBLE; i++) {
			// Allows at most four login attempts, i from 0 to 3, before the captcha field must be
			// showing.
			assertTrue(i < 4);
			// Each pass clears the toast and waits for a new one, which marks that this attempt's
			// reply has been handled.
			ShadowToast.reset();
			a.findViewById(R.id.login).performClick();
			AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		assertEquals(a.getString(R.string.login_need_code), ShadowToast.getTextOfLatestToast());
		final ImageView img = (ImageView) a.findViewById(R.id.auth_code_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		AppRunner.waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		type(a, R.id.auth_code, "ab12");
		a.findViewById(R.id.login).performClick();
		toast("账号不存在");
		// A failed attempt with a captcha clears the code field, and the screen stays open for
		// another try.
		assertEquals("", text(a, R.id.auth_code));
		assertFalse(a.isFinishing());
	}
}
