package com.meltelix.gamestore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.meltelix.gamestore.activity.Activity_Splash;
import com.meltelix.gamestore.server.StoreServer;

import java.lang.reflect.Field;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against a fresh stand-in server that the app's host setting points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StoreServer server;

	@Before
	public void startServer() throws Exception {
		server = new StoreServer();
		System.setProperty("gamestore.host", server.host());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("gamestore.host");
	}

	/** Runs the main looper until the value is there, for work on background threads. */
	public static <T> T await(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Starts the app as the launcher does, in a new process: Splash counts its starts in a static field. */
	public static Activity_Splash launch(Intent intent) throws Exception {
		Field enterTimes = Activity_Splash.class.getDeclaredField("enterTimes");
		enterTimes.setAccessible(true);
		enterTimes.setInt(null, 0);
		return Robolectric.buildActivity(Activity_Splash.class, intent).setup().get();
	}

	/** Clicks a view of the activity, lets the main looper run, and returns what it started. */
	public static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return next(activity);
	}

	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
