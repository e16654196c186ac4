/*
 * Drives each way of unlocking a team and checks StaticData's bought flags, the song files written
 * to external storage, and the dialogs and toasts the user sees. Billing answers come from
 * run.host.playStore and from PurchasingManager's static fields, which AppRun resets for each
 * test. Where a path sits behind IabHelper's signature check, handOver calls the activity's
 * mHandler callback directly with a prepared result. Several tests call run.restart() and start
 * again, to show that purchases and the used free credit outlive static state. Tests that need the
 * buy or points button first spend the free credit on Baylor, so the team screen does not offer
 * the credit.
 */
package com.allator.gamedayallinone;

import static com.allator.gamedayallinone.AppRun.dialog;
import static com.allator.gamedayallinone.AppRun.hit;
import static com.allator.gamedayallinone.AppRun.idleUntil;
import static com.allator.gamedayallinone.AppRun.label;
import static com.allator.gamedayallinone.AppRun.tap;
import static com.allator.gamedayallinone.AppRun.openTeam;
import static com.allator.gamedayallinone.AppRun.songFile;
import static com.allator.gamedayallinone.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.allator.collegeringtones.R;
import com.allator.gamedayallinone.InAppPurchasing.IabResult;
import com.allator.gamedayallinone.InAppPurchasing.Inventory;
import com.allator.gamedayallinone.InAppPurchasing.Purchase;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Unlocking a team: billing setup, free credit, Google Play, Tapjoy points, Amazon, and the shared data rules.
 */
public class PurchaseTest extends AppTest {

	private static boolean bought(int school) {
		return StaticData.getInstance().hasBoughtSchool(school);
	}

	/** Hands a billing answer to the activity's own billing handler, as its helper does. */
	private static void handOver(Object activity, String callback, Object... answer) throws Exception {
		// The field is looked up on the activity's runtime class only, so it must be declared
		// there and not in a superclass.
		Field field = activity.getClass().getDeclaredField("mHandler");
		field.setAccessible(true);
		Object handler = field.get(activity);
		// getMethods lists public methods, inherited ones included; every one with that name is
		// invoked with the answer. setAccessible lets the call through even when the handler's
		// class is not public, as with an anonymous class.
		for (Method method : handler.getClass().getMethods()) {
			if (method.getName().equals(callback)) {
				method.setAccessible(true);
				method.invoke(handler, answer);
			}
		}
	}

	/** A team screen opened once the free credit is used and the user holds these points. */
	private SongActivity teamWithPoints(int team, int points) throws Exception {
		// Spends the free credit on Baylor, awards the points and makes main reread them before
		// opening the team.
		AllInOneActivity main = run.start();
		StaticData.useFreeToken(BAYLOR);
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(points);
		main.updateTapjoyPoints();
		return openTeam(main, team);
	}

	@Test
	public void billingSetupRestoresOwnedProductsOnFirstRunOnly() throws Exception {
		run.start();
		// The first-run flag clears once start-up is done, so the inventory answer below arrives
		// after the app's own restore.
		idleUntil(() -> !StaticData.mFirstRun);
		Inventory inventory = new Inventory();
		// addPurchase is package-private, so it is called by reflection.
		Method add = Inventory.class.getDeclaredMethod("addPurchase", Purchase.class);
		add.setAccessible(true);
		add.invoke(inventory, new Purchase("{\"productId\":\"baylor_songs\"}"));
		// An inventory holding baylor_songs unlocks Baylor only; the row before it stays locked.
		handOver(run.main.get(), "onQueryInventoryFinished", new IabResult(0, ""), inventory);
		assertTrue(bought(BAYLOR));
		assertFalse(bought(BAYLOR - 1));
		// a purchase that does not verify would fail a second restore
		run.host.playStore.ownedData.add("{\"productId\":\"alabama_songs\"}");
		run.host.playStore.ownedSignatures.add("c2lnbmF0dXJl");
		run.main.recreate();
		// Gives worker threads time to post back before the looper is drained.
		Thread.sleep(200);
		idleUntil(() -> true);
		assertFalse(ShadowLog.getLogsForTag("Handler").stream().anyMatch(item -> item.msg.contains("failed")));
	}

	@Test
	public void purchaseThatDoesNotVerifyFailsTheRestore() throws Exception {
		// Here the bad purchase is owned before the first start, so the first restore fails and
		// its dialog shows; the positive button closes the app.
		run.host.playStore.ownedData.add("{\"productId\":\"alabama_songs\"}");
		run.host.playStore.ownedSignatures.add("c2lnbmF0dXJl");
		run.start();
		AlertDialog dialog = dialog("There was a problem with retrieving your previously bought ringtones, please try again later.");
		assertFalse(bought(ALABAMA));
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(run.main.get().isFinishing());
	}

	@Test
	public void withoutBillingServiceMarketPlaceErrorOffersHelp() throws Exception {
		// With the billing service removed, setup reports unavailable at once: the first start
		// shows the restore dialog and a recreate shows the billing dialog.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
		run.start();
		dialog("There was a problem with retrieving your previously bought ringtones, please try again later.");
		run.main.recreate();
		AlertDialog dialog = dialog("Billing service not currently avaialable, please try again later.");
		// The negative button opens the market support page and leaves the dialog showing; the
		// positive button closes the app.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> true);
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(help.getDataString().startsWith("http://market.android.com/support/bin/answer.py?answer=1050566"));
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(run.main.get().isFinishing());
	}

	@Test
	public void freeCreditUnlocksOneTeamOnce() throws Exception {
		AllInOneActivity main = run.start();
		dialog("You have a credit to get one school's ringtones, select a school to use it!");
		SongActivity song = openTeam(main, WISCONSIN);
		song.findViewById(R.id.buy_button).performClick();
		// Declining the credit neither buys the team nor uses the credit.
		tap(dialog(song.getString(R.string.use_credit)), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(bought(WISCONSIN));
		assertFalse(StaticData.usedFreeToken());
		song.findViewById(R.id.buy_button).performClick();
		tap(dialog(song.getString(R.string.use_credit)), DialogInterface.BUTTON_POSITIVE);
		// Waits for Wisconsin's last song (3) and for the loading dialog to close.
		idleUntil(() -> songFile("Wisconsin", 3).exists() && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertTrue(bought(WISCONSIN));
		// songs that finish once the loading dialog is gone
		song.onSuccess(NetworkingManager.DOWNLOAD_ALL_SONGS_FREE, null);
		run.restart();
		// After restart the spent credit and the Wisconsin purchase both remain, and a different
		// team offers a plain "Buy".
		main = run.start();
		assertTrue(StaticData.usedFreeToken());
		assertTrue(bought(WISCONSIN));
		assertEquals("Buy", label(openTeam(main, ALABAMA), R.id.buy_button));
	}

	@Test
	public void googlePlayPurchaseThatComesBackUnpaidLeavesTheTeamLocked() throws Exception {
		AllInOneActivity main = run.start();
		StaticData.useFreeToken(BAYLOR);
		SongActivity song = openTeam(main, ALABAMA);
		song.findViewById(R.id.buy_button).performClick();
		Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The buy intent carries the team's product id, alabama_songs.
		assertEquals("alabama_songs", buy.getStringExtra("sku"));
		// With the default answer, the activity sends an abandon_in_app_purchase event.
		run.host.playStore.answerPurchase(song);
		assertTrue(ShadowLog.getLogsForTag("TJEvent").stream().anyMatch(item -> item.msg.equals("sent abandon_in_app_purchase")));
		// Code 4 (item unavailable) and code 6 (error) each give their own toast and leave Alabama
		// locked.
		run.host.playStore.purchaseAnswer = 4;
		song.findViewById(R.id.buy_button).performClick();
		run.host.playStore.answerPurchase(song);
		toast("Sorry, that item is not Available.");
		run.host.playStore.purchaseAnswer = 6;
		song.findViewById(R.id.buy_button).performClick();
		run.host.playStore.answerPurchase(song);
		toast("Purchase Failed, please try again later.");
		assertFalse(bought(ALABAMA));
		// behind the purchase check: a verified purchase unlocks the team and downloads its songs
		handOver(song, "onIabPurchaseFinished", new IabResult(0, ""), new Purchase("{\"productId\":\"alabama_songs\"}"));
		idleUntil(() -> songFile("Alabama", 4).exists());
		assertTrue(bought(ALABAMA));
	}

	@Test
	public void tapjoyPointsUnlockATeam() throws Exception {
		// 120 points minus the 99 it costs leaves 21, and 99 - 21 = 78 more for the next school.
		SongActivity song = teamWithPoints(WISCONSIN, 120);
		song.findViewById(R.id.use_points_button).performClick();
		idleUntil(() -> songFile("Wisconsin", 3).exists());
		assertTrue(bought(WISCONSIN));
		// Once the team is bought, its points button hides.
		assertEquals(View.GONE, song.findViewById(R.id.use_points_button).getVisibility());
		assertEquals("You have 21 points, 78 more to unlock a school.", label(run.main.get(), R.id.textview_tapjoy_total_points));
		run.restart();
		run.start();
		assertTrue(bought(WISCONSIN));
	}

	@Test
	public void tooFewPointsOfferMorePointsOrLater() throws Exception {
		// 40 points: the dialog asks for 99 - 40 = 59 more; its positive button opens the
		// offerwall and its negative button logs the decline.
		SongActivity song = teamWithPoints(ALABAMA, 40);
		song.findViewById(R.id.use_points_button).performClick();
		String tooFew = "You have 40 points and need 59 more to unlock this school.";
		tap(dialog(tooFew), DialogInterface.BUTTON_POSITIVE);
		assertTrue(hit("view_tapjoy_offerwall"));
		song.findViewById(R.id.use_points_button).performClick();
		tap(dialog(tooFew), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(hit("decline_offerwall"));
		// Setting the cached balance to 99 gets past the too-few check; with only 40 points
		// awarded, the redeem fails, a toast shows and nothing is bought.
		AllInOneActivity.tapjoyPoints = 99;
		song.findViewById(R.id.use_points_button).performClick();
		toast(song.getString(R.string.tapjoy_redeem_points_failure));
		assertFalse(bought(ALABAMA));
	}

	@Test
	public void amazonReceiptsUnlockTheirTeamsForTheirUserOnly() throws Exception {
		StaticData.IS_AMAZON_IAP = true;
		PurchasingManager.userId = "first";
		// An entitled receipt for Wisconsin, plus one whose product is unknown.
		PurchasingManager.receipts.add(new Receipt("WISCONSIN_SONGS", Item.ItemType.ENTITLED));
		PurchasingManager.receipts.add(new Receipt("unknown_songs", Item.ItemType.ENTITLED));
		AllInOneActivity main = run.start();
		idleUntil(() -> bought(WISCONSIN));
		// Across positions 0 to 47 exactly one team is bought, so the unknown receipt unlocks
		// nothing.
		assertEquals(1, java.util.stream.IntStream.range(0, 48).filter(PurchaseTest::bought).count());
		// Downloads Wisconsin's three songs, so the user switch below has files to remove.
		NetworkingManager.loadMP3sForSchool(0, false, main, "Wisconsin", WISCONSIN, new String[] { "a", "b", "c" }, AppRun.NONE);
		idleUntil(() -> StaticData.getInstance().getSongUri(WISCONSIN, 2) != null);
		// An update for a user other than the current one unlocks nothing.
		main.mObserver.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("r", "someone else", PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				Collections.singleton(new Receipt("alabama_songs", Item.ItemType.ENTITLED))));
		assertFalse(bought(ALABAMA));
		PurchasingManager.userId = "second";
		PurchasingManager.receipts.clear();
		// Switching to a user with no receipts locks Wisconsin again and deletes its songs.
		main.mObserver.onGetUserIdResponse(new GetUserIdResponse("r", GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, "second"));
		assertFalse(bought(WISCONSIN));
		assertFalse(songFile("Wisconsin", 1).exists());
	}

	@Test
	public void amazonPurchaseResponsesReachTheTeamScreen() throws Exception {
		StaticData.IS_AMAZON_IAP = true;
		AllInOneActivity main = run.start();
		StaticData.useFreeToken(BAYLOR);
		SongActivity song = openTeam(main, ALABAMA);
		// While purchasesSucceed is false the purchase fails with a toast; once it is true, the
		// team unlocks and its four songs download.
		song.findViewById(R.id.buy_button).performClick();
		toast("Purchase Failed, please try again later.");
		PurchasingManager.purchasesSucceed = true;
		song.findViewById(R.id.buy_button).performClick();
		idleUntil(() -> bought(ALABAMA) && songFile("Alabama", 4).exists());
		// A second request for a product already owned gets its own toast, and an INVALID_SKU
		// response gets the not-available toast.
		PurchasingManager.initiatePurchaseRequest("alabama_songs");
		toast("You already purchased this song.");
		main.mObserver.onPurchaseResponse(new PurchaseResponse("r", "u", PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null));
		toast("Sorry, that item is not Available.");
	}

	@Test
	public void sharedDataRules() throws Exception {
		run.start();
		StaticData data = StaticData.getInstance();
		// Five free plays; buying any school makes free plays available again.
		for (int i = 0; i < 5; i++) {
			assertTrue(StaticData.freePlaysLeft());
			StaticData.useFreePlay();
		}
		assertFalse(StaticData.freePlaysLeft());
		data.boughtSchool(ALABAMA);
		assertTrue(StaticData.freePlaysLeft());
		StaticData.useFreeToken(BAYLOR);
		// Bought schools and the used credit persist across a restart.
		run.restart();
		run.start();
		assertTrue(bought(ALABAMA) && bought(BAYLOR) && StaticData.usedFreeToken());
		StaticData.getInstance().boughtSchool(WISCONSIN);
		NetworkingManager.loadMP3sForSchool(0, false, run.main.get(), "Wisconsin", WISCONSIN, new String[] { "a", "b", "c" }, AppRun.NONE);
		idleUntil(() -> StaticData.getInstance().getSongUri(WISCONSIN, 2) != null);
		// The second argument is the songs' path without number and extension, for example
		// collegesongs/Wisconsin for Wisconsin1.mp3 to Wisconsin3.mp3; the refund deletes those
		// files and their media rows.
		StaticData.getInstance().refundedSchool(WISCONSIN, songFile("Wisconsin", 1).getParent() + "/Wisconsin");
		assertFalse(bought(WISCONSIN));
		assertFalse(songFile("Wisconsin", 1).exists() || songFile("Wisconsin", 3).exists());
		assertTrue(run.host.mediaStore.rows.isEmpty());
		// The refund also persists across a restart.
		run.restart();
		run.start();
		assertFalse(bought(WISCONSIN));
	}
}
