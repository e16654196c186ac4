/*
 * Stand-in for the Tapjoy SDK (offerwall and points service), which is not served by any
 * registry. A plain stand-in: it keeps the balance in the app's preferences (0 on a new install),
 * spends from it, and opens and closes an empty offerwall that earns nothing. Only a test's own
 * call to awardTapPoints adds points.
 */
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;

public class TapjoyConnect {
	private static final String PREFS = "tapjoy_stand_in";
	private static final String CURRENCY = "points";
	private static TapjoyConnect instance;
	private final SharedPreferences prefs;
	private TapjoyViewNotifier viewNotifier;

	private TapjoyConnect(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance());
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		int balance = balance();
		if (amount > balance) {
			notifier.getSpendPointsResponseFailed("Balance too low: " + balance);
			return;
		}
		prefs.edit().putInt(CURRENCY, balance - amount).commit();
		notifier.getSpendPointsResponse(CURRENCY, balance - amount);
	}

	/** Adds points; only tests call this. */
	public void awardTapPoints(int amount) {
		prefs.edit().putInt(CURRENCY, balance() + amount).commit();
	}

	public void showOffers() {
		if (viewNotifier != null) {
			viewNotifier.viewWillOpen(0);
			viewNotifier.viewDidOpen(0);
			viewNotifier.viewWillClose(0);
			viewNotifier.viewDidClose(0);
		}
	}

	public void appPause() {
	}

	private int balance() {
		return prefs.getInt(CURRENCY, 0);
	}
}
