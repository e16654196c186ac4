package com.allator.gamedayallinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.allator.collegeringtones.R;

/**
 * The start: the launcher's splash screen loads the team images, then opens the main screen,
 * whose rows are printed.
 */
public class StartTest extends AppTest {
	@Test
	public void startShowsTheTeams() throws Exception {
		AllInOneActivity main = run.start();
		AppRun.idleUntil(() -> !StaticData.mFirstRun);
		ListView list = (ListView) main.findViewById(R.id.school_list);
		assertEquals(48, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.SchoolName);
			System.out.println(row.getText());
			if (i == 0) assertEquals("Alabama Crimson Tide", row.getText().toString());
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof android.app.AlertDialog) {
				assertFalse("Market Place Error".equals(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle())));
			}
		}
	}

	private static long imagesLoaded() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(intent -> StaticData.FINISHED_DOWNLOAD.equals(intent.getAction())).count();
	}

	private static boolean splashRuns() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(SplashScreenActivity.class.getName())));
	}

	@Test
	public void splashLeftWhileTheImagesLoadOpensTheMainScreenOnce() throws Exception {
		run.host.server.hold = new java.util.concurrent.CountDownLatch(1);
		ActivityController<? extends Activity> splash = AppRun.splash().setup().pause();
		run.host.server.hold.countDown();
		AppRun.idleUntil(() -> imagesLoaded() == 4);
		splash.resume();
		AppRun.startedBy(splash.get());
		Thread.sleep(200);
		AppRun.idleUntil(() -> true);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void closedSplashStopsWaiting() throws Exception {
		ActivityController<? extends Activity> splash = AppRun.splash().setup().pause().stop().destroy();
		AppRun.idleUntil(() -> imagesLoaded() == 4 && !splashRuns());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
