package com.sylera.verticalclient;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.renn.rennsdk.RennClient;
import com.sylera.verticalclient.data.DataHelper;
import com.sylera.verticalclient.data.OfflineQueue;
import com.sylera.verticalclient.net.DownloadManagerAsync;
import com.sylera.verticalclient.util.ShareToRenren;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import videosite.VideoSiteServer;

/**
 * The host: Robolectric with the replacement server running in this JVM (one instance, outside the
 * sandboxes), embedded activities enabled and knowing their group, media info for every stream, and
 * the device on Wi-Fi.
 */
public class AppRunner extends RobolectricTestRunner {

	public static final int MEDIA_DURATION = 60000;

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		VideoSiteServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("videosite").build();
	}

	@Override
	protected Class<?>[] getExtraShadows(FrameworkMethod method) {
		return new Class<?>[] { EmbeddedActivityShadow.class };
	}

	/** An activity started by LocalActivityManager knows its group, as on a device. */
	@Implements(Activity.class)
	public static class EmbeddedActivityShadow extends ShadowActivity {
		@Override
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return HostSetup.class;
	}

	public static class HostSetup extends DefaultTestLifecycle {
		private static volatile Throwable crash;

		@Override
		public void beforeTest(Method method) {
			try {
				// LocalActivityManager fails on SDK 35 while this flag is on.
				FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
				flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
				Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
				field.setAccessible(true);
				field.set(null, flags);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The decoder is a device: Robolectric's media player stands in, with one duration for all.
			ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
				@Override
				public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
					return new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0);
				}
			});
			network(ConnectivityManager.TYPE_WIFI, 0);
			// Each test runs as a fresh app process: no singleton keeps an earlier test's application.
			ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
			ReflectionHelpers.setStaticField(OfflineQueue.class, "instance", null);
			ReflectionHelpers.setStaticField(DownloadManagerAsync.class, "instance", null);
			ReflectionHelpers.setStaticField(ShareToRenren.class, "rennClient", null);
			ReflectionHelpers.setStaticField(RennClient.class, "sInstance", null);
			// The app's crash handler (set as network() made the application) ends the process: here the test
			// JVM, with every report. An uncaught exception of a thread fails the running test instead.
			crash = null;
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
				e.printStackTrace();
				crash = e;
			});
		}

		@Override
		public void afterTest(Method method) {
			if (crash != null) {
				throw new AssertionError("uncaught exception in a background thread", crash);
			}
		}
	}

	/**
	 * The network the device reports, named as a real one is (Tools.getNetWorkType reads the name);
	 * type -1 for none.
	 */
	public static void network(int type, int subtype) {
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * Runs the main looper, with short sleeps for network replies, until the condition holds; the
	 * looper's clock moves with the sleeps, so the app's delayed retries run as on a device.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
