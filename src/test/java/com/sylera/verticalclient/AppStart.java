/*
 * main runs the one test through JUnitCore. start takes the package's launch intent, builds and
 * sets up each activity, lets settle run the main looper, then takes the next started activity
 * from the shadow application until none is queued. The last activity's view tree is printed
 * recursively and drawn into an ARGB bitmap saved as PNG.
 */
package com.sylera.verticalclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches the app as the launcher does, follows each activity it starts until
 * one stays, then prints that screen's views and saves it as a PNG beside the build's hosts file.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Exit code 1 when the test failed, after each failure's trace went to stderr.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null) {
			// asSubclass throws if the component is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("started: " + type.getSimpleName());
			activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			// Removes the intent from the queue and returns null when none is left, ending the
			// loop.
			intent = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The PNG goes into the directory of the jdk.net.hosts.file path, or target when the
		// property is unset.
		File png = new File(new File(System.getProperty("jdk.net.hosts.file", "target/hosts")).getAbsoluteFile()
				.getParentFile(), "start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved: " + png);
	}

	/** Lets the looper run the handler delays and the network replies for a few seconds. */
	private static void settle() throws InterruptedException {
		// 30 rounds advance the looper clock 100 ms each, 3 s in all, while sleeping 1.5 s of real
		// time for background replies.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Views without an id (NO_ID is -1) get no name.
		if (view.getId() > 0) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				// an id of the framework's or made at run time
			}
		}
		// Text is appended only when non-empty.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Each level of children is indented two more spaces.
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
