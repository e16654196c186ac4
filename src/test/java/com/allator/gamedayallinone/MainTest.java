/*
 * Tests the main screen through AllInOneActivity: the list rows and the team intent a row starts,
 * the Tapjoy point text and get-points button, the first-run intro dialog, the options menu's
 * share, contact and rate intents, and the Facebook helpers. Setup logs out of Facebook, turns
 * telephony on and then starts the app, so each test starts without a session and with the text
 * item in the menu. Menu items run by building a RoboMenu and calling the activity's menu
 * callbacks directly. Results are read from started intents, view labels, toasts and Robolectric's
 * log.
 */
package com.allator.gamedayallinone;

import static com.allator.gamedayallinone.AppRun.idleUntil;
import static com.allator.gamedayallinone.AppRun.hit;
import static com.allator.gamedayallinone.AppRun.label;
import static com.allator.gamedayallinone.AppRun.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import com.allator.collegeringtones.R;
import com.facebook.android.Facebook;
import com.tapjoy.TapjoyConnect;
import com.utils.facebook.FBBaseRequestListener;
import com.utils.facebook.FBUtils;

/**
 * The main screen: school list, Tapjoy balance and offerwall, first-run alert, menu and Facebook.
 */
public class MainTest extends AppTest {
	private AllInOneActivity main;

	@Before
	public void start() throws Exception {
		// Logging out first makes isLoggedIn start false, as facebookLogsInThenPostsThePromotion
		// asserts.
		FBUtils.getInstance().logout(RuntimeEnvironment.getApplication(), AppRun.NONE_FB);
		// With telephony on, the menu offers the text item; textItemIsGoneWithoutTelephony turns
		// it off after start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		main = run.start();
	}

	/**
	 * Builds a fresh menu each call and returns the intent the item started, or null if it started
	 * none.
	 */
	private Intent select(int item) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(item));
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * True when any log line under the tag contains text.
	 */
	private boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void schoolRowOpensItsTeam() {
		ListView list = (ListView) main.findViewById(R.id.school_list);
		// Row 1 reads "Alabama Championship"; row 2 is Arizona, and its click passes the folder
		// name, position 2 and a song count of 2.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Alabama Championship", ((TextView) row.findViewById(R.id.SchoolName)).getText().toString());
		row = list.getAdapter().getView(2, null, list);
		assertEquals(R.drawable.icon_arizona, shadowOf(((ImageView) row.findViewById(R.id.teamIcon)).getDrawable()).getCreatedFromResId());
		row.performClick();
		Intent team = shadowOf(main).getNextStartedActivity();
		assertEquals(SongActivity.class.getName(), team.getComponent().getClassName());
		assertEquals("Arizona", team.getStringExtra("filePath"));
		assertEquals(2, team.getIntExtra("position", -1));
		assertEquals(2, team.getIntExtra("NumSongs", -1));
	}

	@Test
	public void balanceDecidesTextAndGetPointsButton() {
		// 99 points unlock a school: with 0 points the text asks for 99 more and the get-points
		// button shows.
		assertEquals("You have 0 points, 99 more to unlock a school.", label(main, R.id.textview_tapjoy_total_points));
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_tapjoy_get_points).getVisibility());
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(99);
		// Pausing and resuming makes the screen reread the balance, which now reaches 99, so the
		// button hides.
		run.main.pause().resume();
		assertEquals("You have 99 points, enough to unlock a school!", label(main, R.id.textview_tapjoy_total_points));
		assertEquals(View.GONE, main.findViewById(R.id.button_tapjoy_get_points).getVisibility());
		// A failed balance update shows the failure toast.
		main.getUpdatePointsFailed("offline");
		toast(main.getString(R.string.tapjoy_get_points_failure));
	}

	@Test
	public void offerwallOpensFromButtonAndMenuAndRereadsTheBalance() {
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(10);
		// The button logs the offerwall analytics hit and rereads the balance: 10 points, 99 - 10
		// = 89 more.
		main.findViewById(R.id.button_tapjoy_get_points).performClick();
		assertTrue(hit("view_tapjoy_offerwall"));
		assertEquals("You have 10 points, 89 more to unlock a school.", label(main, R.id.textview_tapjoy_total_points));
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(5);
		// The menu item takes the same path: 10 + 5 = 15 points, 99 - 15 = 84 more.
		select(R.id.get_points);
		assertEquals("You have 15 points, 84 more to unlock a school.", label(main, R.id.textview_tapjoy_total_points));
	}

	@Test
	public void tapjoyIntroShowsOnTheFirstStartOnly() throws Exception {
		String intro = main.getString(R.string.tapjoy_intro_alert);
		assertNotNull(AppRun.dialog(intro));
		AppRun.tap(AppRun.dialog(intro), android.content.DialogInterface.BUTTON_POSITIVE);
		// Restart clears static state but keeps stored preferences, so the second start knows the
		// intro was already shown.
		run.restart();
		run.start();
		// One pass of the main looper, so a dialog posted during start would be showing by now.
		idleUntil(() -> true);
		assertNull(AppRun.showing(intro));
	}

	@Test
	public void menuSharesAndContactsUs() {
		// The SMS and both email intents carry this text: the email_content string, then the
		// package name, then "&hl=en".
		String promotion = main.getString(R.string.email_content) + main.getPackageName() + "&hl=en";
		Intent text = select(R.id.text);
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:", text.getDataString());
		assertEquals(promotion, text.getStringExtra("sms_body"));
		Intent email = select(R.id.email);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(main.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(promotion, email.getStringExtra(Intent.EXTRA_TEXT));
		Intent us = select(R.id.emailus);
		assertArrayEquals(new String[] { main.getString(R.string.email_2thumbz) }, us.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(main.getString(R.string.app_name), us.getStringExtra(Intent.EXTRA_SUBJECT));
		main.findViewById(R.id.button_contact_us).performClick();
		assertArrayEquals(us.getStringArrayExtra(Intent.EXTRA_EMAIL), shadowOf(main).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("market://details?id=" + main.getPackageName(), select(R.id.rate).getDataString());
		// From here a startActivity that no activity resolves fails, so the rate item shows its
		// failure toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		select(R.id.rate);
		toast("Couldn't launch the market, please try again later.");
	}

	@Test
	public void textItemIsGoneWithoutTelephony() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.text));
		assertNotNull(menu.findItem(R.id.email));
	}

	@Test
	public void facebookLogsInThenPostsThePromotion() {
		assertFalse(FBUtils.getInstance().isLoggedIn());
		// Selecting the item logs in and then posts the promotion, which FBUtils logs as JSON with
		// the promotion text as the description.
		select(R.id.facebook);
		assertTrue(FBUtils.getInstance().isLoggedIn());
		toast("Post successful.");
		assertTrue(logged("FBUtils", "\"description\":\"" + main.getString(R.string.email_content) + main.getPackageName() + "&hl=en\""));
	}

	@Test
	public void fbUtilsRequestsNeedASession() {
		final String[] answer = new String[1];
		FBBaseRequestListener listener = new FBBaseRequestListener() {
			public void onComplete(String response, Object state) {
				answer[0] = response;
			}
		};
		Bundle params = new Bundle();
		// Without a session the request ends in onFacebookError and onComplete never runs.
		FBUtils.getInstance().postToWall(params, listener);
		assertNull(answer[0]);
		assertTrue(logged("FBBaseRequestListener", "onFacebookError"));
		FBUtils.getInstance().login(main, new String[] { "publish_stream" }, FBUtils.getInstance());
		FBUtils.getInstance().postToWall(params, listener);
		// postToWall writes app_id into the caller's bundle, and the answer echoes it back.
		assertEquals(FBUtils.FACEBOOK_APP_ID, params.getString("app_id"));
		assertTrue(answer[0].contains("\"app_id\":\"" + FBUtils.FACEBOOK_APP_ID + "\""));
		FBUtils.getInstance().showWallPostDialog(null, params, new Facebook.DialogListener() {
			public void onComplete(Bundle values) { answer[0] = "dialog"; }
			public void onFacebookError(com.facebook.android.FacebookError e) { }
			public void onError(com.facebook.android.DialogError e) { }
			public void onCancel() { }
		});
		// With a null activity the wall-post dialog does not complete.
		assertFalse("dialog".equals(answer[0]));
		FBUtils.getInstance().getUserPicture(new Bundle());
		// getUserPicture takes no listener, so its "me/picture" request is checked in FBUtils'
		// log.
		assertTrue(logged("FBUtils", "\"path\":\"me/picture\""));
		FBUtils.getInstance().postPicture(new Bundle(), listener);
		assertTrue(answer[0].contains("\"path\":\"me/photos\""));
		// Logging out through FBUtils ends the session.
		FBUtils.getInstance().logout(main, listener);
		assertFalse(FBUtils.getInstance().isLoggedIn());
	}
}
