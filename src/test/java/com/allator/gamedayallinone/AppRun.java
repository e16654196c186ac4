package com.allator.gamedayallinone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.collegeringtones.R;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.utils.facebook.FBBaseRequestListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import host.Host;

/**
 * Runs the app as Android would, over the host stand-ins: a fresh install each time.
 */
public class AppRun {
	public final Host host;
	private final File root;
	public ActivityController<AllInOneActivity> main;

	public AppRun(File serverRoot) throws Exception {
		root = serverRoot;
		host = new Host(serverRoot);
		PurchasingManager.userId = "stand-in-user";
		PurchasingManager.receipts.clear();
		PurchasingManager.purchasesSucceed = false;
		StaticData.IS_AMAZON_IAP = false;
		restart();
	}

	/** The process ends: static state goes, stored preferences and files stay. */
	public void restart() throws Exception {
		set(StaticData.class, "instance", null);
		set(StaticData.class, "mSchools", null);
		StaticData.mFirstRun = true;
	}

	/** Starts the launcher activity and returns the main screen that the splash screen opens. */
	public AllInOneActivity start() throws Exception {
		Activity splash = splash().setup().get();
		main = Robolectric.buildActivity(AllInOneActivity.class, startedBy(splash)).setup();
		return main.get();
	}

	/** The launcher activity, not yet created. */
	public static ActivityController<? extends Activity> splash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch);
	}

	/** Puts a team's images and its songs on the content server. */
	public void serve(String team, int songs) throws IOException {
		String dir = "collegefightsongs2/res/" + team.replace(" ", "") + "/";
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/button_play.png"));
		for (String res : new String[] { "320x569/", "1200x1920/" }) {
			for (String image : new String[] { "MediumButton1.png", "MediumButton2.png", "MainMenuBG.png" }) {
				write(dir + res + image, png);
			}
		}
		for (int n = 1; n <= songs; n++) {
			write(dir + "common/" + n + ".mp3", ("song " + n).getBytes());
		}
	}

	public void write(String path, byte[] content) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	/** Taps a team's row on the main screen and opens the team screen that it starts. */
	public static SongActivity openTeam(AllInOneActivity main, int position) {
		return teamScreen(main, position).get();
	}

	/** The same, for a test that drives the team screen's lifecycle. */
	public static ActivityController<SongActivity> teamScreen(AllInOneActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.school_list);
		list.getAdapter().getView(position, null, list).performClick();
		return Robolectric.buildActivity(SongActivity.class, startedBy(main)).setup();
	}

	/** The team screen's row for a song. */
	public static View songRow(SongActivity song, int position) {
		ListView list = (ListView) song.findViewById(R.id.song_list);
		return list.getAdapter().getView(position, null, list);
	}

	public static String label(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The showing dialog that reads this message, or null. */
	public static AlertDialog showing(String message) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && message.equals(message((AlertDialog) dialog))) return (AlertDialog) dialog;
		}
		return null;
	}

	/** The showing dialog that reads this message, once it shows. */
	public static AlertDialog dialog(String message) {
		idleUntil(() -> showing(message) != null);
		return showing(message);
	}

	/** Taps a dialog's button and lets its listener run. */
	public static void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idleUntil(() -> !dialog.isShowing());
	}

	/** A download listener for calls whose answer the test reads elsewhere. */
	public static final NetworkingListener NONE = new NetworkingListener() {
		public void onSuccess(int requestCode, File responseFile) {
		}

		public void onFailure(int errorCode) {
		}
	};

	/** A Facebook request listener for calls whose answer does not matter. */
	public static final FBBaseRequestListener NONE_FB = new FBBaseRequestListener() {
		public void onComplete(String response, Object state) {
		}
	};

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Whether the analytics stand-in logged a hit with this value. */
	public static boolean hit(String value) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			if (item.msg.contains("=" + value)) return true;
		}
		return false;
	}

	/** Waits until the latest toast reads text. */
	public static void toast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Where the app keeps a team's song n on mounted external storage. */
	public static File songFile(String team, int n) {
		File songs = new File(Environment.getExternalStorageDirectory(), "collegesongs");
		songs.mkdirs();
		return new File(songs, team.replace(" ", "") + n + ".mp3");
	}

	/** Whether this process holds the file open. */
	public static boolean isOpen(File file) {
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(file.getCanonicalPath())) return true;
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return false;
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
