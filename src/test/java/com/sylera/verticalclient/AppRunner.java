package com.sylera.verticalclient;

import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

import videosite.VideoSiteServer;

/**
 * The host: Robolectric with the replacement server running in this JVM (one instance, outside the
 * sandboxes), embedded activities enabled and media info for every stream.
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
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return HostSetup.class;
	}

	public static class HostSetup extends DefaultTestLifecycle {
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
		}
	}

	/** Runs the main looper, with short sleeps for network replies, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
