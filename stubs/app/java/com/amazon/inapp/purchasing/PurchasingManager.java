/*
 * Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing), a billing service that
 * is not served by any registry. It answers unpaid: the user holds no receipts and every purchase
 * fails, unless a test's own call adds a receipt (receipts) or lets purchases succeed
 * (purchasesSucceed). Answers reach the registered observer on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {
	/** The signed-in user; tests may change it. */
	public static String userId = "stand-in-user";
	/** The receipts the user holds; only tests add to it. */
	public static final Set<Receipt> receipts = new HashSet<Receipt>();
	/** Whether a purchase succeeds; only tests set it. */
	public static boolean purchasesSucceed = false;

	private static BasePurchasingObserver observer;
	private static int requests = 0;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		final String id = nextRequestId();
		final String user = userId;
		answer(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(new GetUserIdResponse(id, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, user));
			}
		});
		return id;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final String id = nextRequestId();
		final String user = userId;
		final Set<Receipt> held = new HashSet<Receipt>(receipts);
		answer(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, user, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, held));
			}
		});
		return id;
	}

	public static String initiatePurchaseRequest(String sku) {
		final String id = nextRequestId();
		final String user = userId;
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		Receipt receipt = null;
		if (purchasesSucceed) {
			receipt = new Receipt(sku, Item.ItemType.ENTITLED);
			status = receipts.add(receipt) ? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		}
		final PurchaseResponse response = new PurchaseResponse(id, user, status, receipt);
		answer(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
		return id;
	}

	private static String nextRequestId() {
		return "request-" + (++requests);
	}

	private static void answer(Runnable answer) {
		if (observer != null) new Handler(Looper.getMainLooper()).post(answer);
	}
}
