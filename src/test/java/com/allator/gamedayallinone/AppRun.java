package com.allator.gamedayallinone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import host.Host;

/**
 * Runs the app as Android would, over the host stand-ins: a fresh install each time.
 */
public class AppRun {
	public final Host host;

	public AppRun(File serverRoot, boolean withBilling) throws Exception {
		// Static state outlives a test inside Robolectric's sandbox; a new install has none.
		set(StaticData.class, "instance", null);
		set(StaticData.class, "mSchools", null);
		StaticData.mFirstRun = true;
		host = new Host(serverRoot, withBilling);
	}

	/** Starts the launcher activity and returns the main screen that the splash screen opens. */
	public AllInOneActivity start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		Intent main = startedBy(splash);
		return Robolectric.buildActivity(AllInOneActivity.class, main).setup().get();
	}

	/** Waits until the activity starts another one and returns its intent. */
	public static Intent startedBy(final Activity activity) {
		final Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Runs the main looper until the condition holds, for worker threads that post back. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public void stop() {
		host.stop();
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
