/*
 * Exercises the register screen opened without an intent, so a successful register starts no other
 * screen. Field rules are driven by leave(), which types into a field and moves focus to the
 * submit button; warnings that depend on the server are awaited with AppRunner.waitFor. Submit
 * rules go through submit(), which expects a toast straight away and no stored user_hex, then
 * waits out the button's pause. The shared helpers come from LoginActivityTest.
 */
package com.sylera.verticalclient.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.util.Preference;
import com.sylera.weibojianghu.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.sylera.verticalclient.activity.LoginActivityTest.next;
import static com.sylera.verticalclient.activity.LoginActivityTest.open;
import static com.sylera.verticalclient.activity.LoginActivityTest.text;
import static com.sylera.verticalclient.activity.LoginActivityTest.toast;
import static com.sylera.verticalclient.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The register screen's field rules, its submit rules, its captcha and the user agreement. */
@RunWith(AppRunner.class)
public class RegisterActivityTest {

	/** Types into a field and leaves it for the submit button; returns the field's warning line, "" when hidden. */
	static String leave(RegisterActivity a, int field, String value, int warning) {
		EditText e = (EditText) a.findViewById(field);
		// The field takes focus before its text changes, so moving focus to the submit button
		// afterwards counts as leaving it.
		e.requestFocus();
		e.setText(value);
		a.findViewById(R.id.btn_submit).requestFocus();
		View w = a.findViewById(warning);
		// A hidden warning comes back as the empty string, so callers assert "" for a value that
		// passes.
		return w.getVisibility() == View.VISIBLE ? text(a, warning) : "";
	}

	@Test
	public void fieldRulesShowWarningLines() {
		final RegisterActivity a = open(RegisterActivity.class, null);
		// A lone space counts as an empty account.
		assertEquals(a.getString(R.string.account_null), leave(a, R.id.et_account, " ", R.id.tv_warning_line_account));
		// The availability check asks the server once the account field is left.
		leave(a, R.id.et_account, "xiaoxia@example.com", R.id.tv_warning_line_account);
		AppRunner.waitFor(() -> a.findViewById(R.id.tv_warning_line_account).getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.account_already_exist), text(a, R.id.tv_warning_line_account));
		// The warning for an account containing a space arrives only with the server's reply, so
		// its text is polled rather than read at once.
		leave(a, R.id.et_account, "a b", R.id.tv_warning_line_account);
		AppRunner.waitFor(() -> text(a, R.id.tv_warning_line_account).equals(a.getString(R.string.please_try_another_account)));
		assertEquals("", leave(a, R.id.et_nickname, "七个汉字的昵称", R.id.tv_warning_line_nickname)); // 14 counted
		// Eight characters counted double give 16, over the limit that 14 still met.
		assertEquals(a.getString(R.string.nickname_long_error), leave(a, R.id.et_nickname, "八个汉字的长昵称", R.id.tv_warning_line_nickname));
		assertEquals(a.getString(R.string.nickname_null), leave(a, R.id.et_nickname, "", R.id.tv_warning_line_nickname));
		assertEquals(a.getString(R.string.password_null), leave(a, R.id.et_password, "", R.id.tv_warning_line_password));
		// Passwords of 5 and 21 characters fail; the 6-character one below passes.
		assertEquals(a.getString(R.string.password_error), leave(a, R.id.et_password, "12345", R.id.tv_warning_line_password));
		assertEquals(a.getString(R.string.password_error), leave(a, R.id.et_password, "123456789012345678901", R.id.tv_warning_line_password));
		assertEquals("", leave(a, R.id.et_password, "123456", R.id.tv_warning_line_password));
		assertEquals(a.getString(R.string.password_confirm_null), leave(a, R.id.et_confirm_password, "", R.id.tv_warning_line_confirm_password));
		// Compared with the password left in the field above, 123456.
		assertEquals(a.getString(R.string.password_not_same), leave(a, R.id.et_confirm_password, "1234567", R.id.tv_warning_line_confirm_password));
		assertEquals("", leave(a, R.id.et_confirm_password, "123456", R.id.tv_warning_line_confirm_password));
		// A space-only code counts as empty, like the account.
		assertEquals(a.getString(R.string.verify_code_null), leave(a, R.id.et_verifycode, " ", R.id.tv_warning_line_verifycode));
	}

	@Test
	public void submitNeedsTheProtocolAndValidFields() {
		RegisterActivity a = open(RegisterActivity.class, null);
		// Unique per run so the final register does not meet an account that already exists.
		String account = "s" + System.nanoTime();
		type(a, R.id.et_account, account);
		type(a, R.id.et_nickname, "nick");
		type(a, R.id.et_password, "secret1");
		type(a, R.id.et_confirm_password, "secret1");
		type(a, R.id.et_verifycode, "ab12");
		// The agreement starts accepted; this tap unticks it, so the first submit fails on the
		// protocol.
		a.findViewById(R.id.iv_accept).performClick();
		submit(a, a.getString(R.string.please_accept_protocol));
		// Tapping the agreement text ticks it again, so each later failure comes from a field
		// alone.
		a.findViewById(R.id.tv_accept_text).performClick();

		type(a, R.id.et_account, "   ");
		submit(a, a.getString(R.string.account_null));
		type(a, R.id.et_account, account);
		// Fifteen characters exceed the nickname limit that fourteen counted units still meet.
		type(a, R.id.et_nickname, "123456789012345");
		submit(a, a.getString(R.string.nickname_long_error));
		type(a, R.id.et_nickname, "nick");
		type(a, R.id.et_confirm_password, "secret2");
		submit(a, a.getString(R.string.password_not_same));

		// None of these sent the account: it registers now, and from the menu nothing follows.
		type(a, R.id.et_confirm_password, "secret1");
		// With every field valid and the agreement ticked, this click sends the request.
		a.findViewById(R.id.btn_submit).performClick();
		toast(a.getString(R.string.register_success));
		assertTrue(a.isFinishing());
		assertEquals(account, Preference.getUserInfo(a, "user_account"));
		// Opened without the login screen's flag, the register screen starts no activity after
		// success.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Submits and expects the given toast at once, without a request; the button comes back after its pause. */
	static void submit(RegisterActivity a, String expected) {
		View submit = a.findViewById(R.id.btn_submit);
		ShadowToast.reset();
		submit.performClick();
		// The toast is read without any wait, which shows the check ran before a request could be
		// made.
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		assertEquals("", Preference.getUserInfo(a, "user_hex"));
		// Advances the main looper three seconds so the submit button is clickable again before
		// the next call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(submit.isClickable());
	}

	@Test
	public void captchaReloadsAndProtocolOpensTheAgreement() throws Exception {
		final RegisterActivity a = open(RegisterActivity.class, null);
		final ImageView code = (ImageView) a.findViewById(R.id.iv_verifycode);
		AppRunner.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		a.findViewById(R.id.tv_change_verifycode).performClick();
		// The reloaded picture is checked on the view's background, not on the drawable that held
		// the first one.
		AppRunner.waitFor(() -> code.getBackground() instanceof BitmapDrawable); // the new picture

		a.findViewById(R.id.protocol_56_use).performClick();
		Activity56UserAgreement page = open(Activity56UserAgreement.class, next(Activity56UserAgreement.class));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://m.videosite.example/info/intro.html", url);
		// The page it names is served (the host's WebView does not fetch it).
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("<"));
		page.findViewById(R.id.action_bar_back).performClick();
		// The action bar's back button finishes the agreement page.
		assertTrue(page.isFinishing());
	}
}
