/*
 * Drives the feedback screen the way a user reaches it, through the settings page's feedback
 * entry, and checks the outcome on the fake video site. openFeedback asserts that the click
 * started ActivityFeedback and builds that activity from the very intent the click produced, so
 * each test starts with the extras the settings page sends. The first test fills the form,
 * submits, waits for the success toast and then finds its own entry among VideoSiteServer's stored
 * feedback by its unique content. The second submits a blank description and checks that nothing
 * reached the server and the screen stays open.
 */
package com.sylera.verticalclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.util.Preference;
import com.sylera.weibojianghu.R;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import videosite.VideoSiteServer;

@RunWith(AppRunner.class)
public class ActivityFeedbackTest {

	/** Opens feedback from the settings page, as the user does. */
	private static Activity openFeedback() {
		Activity settings = ActivitySettingsTest.open(R.id.btn_settings, ActivitySettings.class);
		settings.findViewById(R.id.settings_feedback).performClick();
		// The click only records the start request; the activity itself is not created until
		// buildActivity below, from this same intent.
		Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityFeedback.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityFeedback.class, next).setup().get();
	}

	@Test
	public void sentFeedbackIsKeptByTheServer() {
		Context app = RuntimeEnvironment.getApplication();
		// The nickname stored here is what the form's nickname field is expected to show and what
		// the server is expected to keep as user_id.
		Preference.setUserInfo(app, "user_hex", "abc123");
		Preference.setUserInfo(app, "nickname", "小虾米");
		Activity feedback = openFeedback();
		assertEquals("小虾米", ((EditText) feedback.findViewById(R.id.feedback_nickname)).getText().toString());
		((EditText) feedback.findViewById(R.id.feedback_mail)).setText("xia@example.com");
		// System.nanoTime makes the content unique, so the search below finds this test's entry
		// even if the server already holds others.
		final String content = "缓存页面希望能显示剩余空间 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedback_description)).setText(content);
		// The counter shows the current length over a limit of 300, e.g. a 20 character
		// description shows "(20/300)".
		assertEquals("(" + content.length() + "/300)",
				((TextView) feedback.findViewById(R.id.feedback_description_length)).getText().toString());

		feedback.findViewById(R.id.action_bar_operate).performClick();
		// The screen finishes as soon as it submits; the server's reply comes later, which is why
		// the toast is waited for.
		assertTrue(feedback.isFinishing());
		AppRunner.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(app.getString(R.string.more_feedbackinformation_msg_success), ShadowToast.getTextOfLatestToast());
		// Stays null if no entry matched, and the get below then throws, failing the test; if
		// several match, the last one is kept.
		Map<String, String> kept = null;
		for (Map<String, String> f : VideoSiteServer.feedbacks()) {
			if (content.equals(f.get("content"))) {
				kept = f;
			}
		}
		assertEquals("小虾米", kept.get("user_id"));
		assertEquals("xia@example.com", kept.get("email"));
	}

	@Test
	public void emptyDescriptionIsRefused() {
		Activity feedback = openFeedback();
		// The count before submitting; an equal count afterwards means nothing was sent.
		int kept = VideoSiteServer.feedbacks().size();
		((EditText) feedback.findViewById(R.id.feedback_description)).setText("  ");
		feedback.findViewById(R.id.action_bar_operate).performClick();
		assertEquals(feedback.getString(R.string.feedback_advice_length_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals(kept, VideoSiteServer.feedbacks().size());
	}
}
