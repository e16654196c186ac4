/*
 * Binds the in-app billing service, restores the purchases the user already owns and runs the buy
 * flow, reporting each outcome to a listener as an IabResult. startSetup must finish before
 * queryInventoryAsync or launchPurchaseFlow is called: checkSetupDone throws while mSetupRunning
 * is set, and setup ends either at once when binding fails or later in onServiceConnected. A
 * purchase takes two calls: launchPurchaseFlow stores the request code and listener, and the
 * hosting activity passes its activity result to handleActivityResult, which clears the listener
 * so each launch is answered once. Every purchase, restored or new, must pass verifyPurchase
 * against the constructor's public key before a Purchase is built from it. dispose unbinds and
 * sets mDisposed, which drops a late service connection and pending inventory answers.
 */
package com.allator.gamedayallinone.InAppPurchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the Google Play billing service (in-app billing v3): binds it, restores the owned
 * purchases and runs the purchase flow. A purchase counts only when its data verifies against the
 * app's public key.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Codes the billing service returns; the negative codes are the helper's own, for failures on
	 * the app side (signature check, sending the buy intent).
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	/**
	 * Billing API version sent with every service call; setup succeeds only if the service
	 * supports this version for the "inapp" type.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the response code in service bundles and result intents; every read here treats a
	 * missing code as OK (0).
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private Context mContext;
	private final String mSignatureBase64;
	/**
	 * Null until the service connects, and again after a disconnect or dispose; queryPurchases and
	 * launchPurchaseFlow report BILLING_UNAVAILABLE while it is null.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Before startSetup is ever called this is false, so checkSetupDone passes and the calls then
	 * fail on the null mService instead.
	 */
	private boolean mSetupRunning = false;
	private boolean mDisposed = false;
	/**
	 * Set together just before the buy screen starts; handleActivityResult answers only a result
	 * whose request code matches while a listener is stored.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context does the binding and unbinding, so the helper holds no reference
		// to an activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds the billing service and tells the listener whether in-app billing is supported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Set before binding so that checkSetupDone throws until setupFinished delivers a result.
		mSetupRunning = true;
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored: the service is not kept and
				// the listener is never called.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// A null interface counts as unavailable (3); a failed remote call gives ERROR
					// (6).
					response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				// Only code 0 gets the success message; any other code, for example 3 from
				// isBillingSupported, is passed on with "Billing not supported."
				setupFinished(listener, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing not supported."));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// bindService runs only when some service answers the intent. On either failure the
		// connection is dropped so dispose won't unbind it, and the listener is called before
		// startSetup returns.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			setupFinished(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private void setupFinished(OnIabSetupFinishedListener listener, IabResult result) {
		// Cleared before the listener runs, so the listener may call queryInventoryAsync at once
		// without checkSetupDone throwing.
		mSetupRunning = false;
		if (listener != null) listener.onIabSetupFinished(result);
	}

	/**
	 * Throws while setup is still running.
	 */
	public void checkSetupDone(String operation) {
		if (mSetupRunning) {
			throw new IllegalStateException("IAB helper setup is not done yet, can't perform " + operation);
		}
	}

	/**
	 * Unbinds the billing service; the helper can't be used afterwards.
	 */
	public void dispose() {
		mDisposed = true;
		// Unbinds only when a bind was made; a second dispose finds mServiceConn null and skips
		// the unbind.
		if (mServiceConn != null && mContext != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// With no listener stored, a late handleActivityResult returns false.
		mPurchaseListener = null;
	}

	/**
	 * Reads the owned purchases on a worker thread and answers on the main thread.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		// The handler is bound to the main looper, so the listener always runs on the UI thread,
		// whichever thread called this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					// The remote calls run on this worker thread. Any exception, including one
					// thrown while parsing purchase data, becomes ERROR (6), and the partly filled
					// inventory still reaches the listener.
					response = queryPurchases(inv);
				} catch (Exception e) {
					Log.e(TAG, "queryInventory failed", e);
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				handler.post(new Runnable() {
					public void run() {
						// After dispose the answer is dropped.
						if (!mDisposed) listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	private int queryPurchases(Inventory inv) throws Exception {
		if (mService == null) return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		String continueToken = null;
		// Reads the owned purchases page by page: each page can carry a continuation token for the
		// next call, and a null or empty token ends the loop.
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A null data list means a page without purchases. The data and signature lists are
			// paired by index.
			for (int i = 0; dataList != null && i < dataList.size(); i++) {
				// One unverified entry stops the whole restore with -1003; purchases added from
				// earlier entries stay in inv, but the result reports failure.
				if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
					Log.w(TAG, "Purchase signature verification failed, not adding item.");
					return IABHELPER_VERIFICATION_FAILED;
				}
				// Inventory is keyed by productId, so a second purchase of the same product
				// replaces the first.
				inv.addPurchase(new Purchase(dataList.get(i)));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Starts Google Play's buy screen for the product; the answer comes to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		try {
			// Failures before the buy screen opens go straight to the listener, synchronously, and
			// nothing is stored for handleActivityResult.
			if (mService == null) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."), null);
				return;
			}
			// The last argument is an empty developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once a buy intent exists; the result then comes to the activity's
			// onActivityResult under requestCode.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while starting purchase flow."), null);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}

	/**
	 * Hands Google Play's answer to the purchase listener.
	 * @return true if the result belonged to the purchase flow
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False lets the activity handle its other results; a second delivery for the same code
		// also returns false because the listener was cleared.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so the listener can start another purchase.
		mPurchaseListener = null;
		// A null intent counts as ERROR even when resultCode is OK; an intent with no code counts
		// as OK.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		// Cases: RESULT_OK with code 0 goes to the signature check; any nonzero code, for example
		// 4, is passed on whatever resultCode is; a cancelled result with code 0 becomes
		// USER_CANCELED (1).
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// A bad signature and unparseable purchase data both end as VERIFICATION_FAILED
			// (-1003).
			try {
				if (verifyPurchase(purchaseData, signature)) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
					return true;
				}
			} catch (Exception e) {
				Log.e(TAG, "Failed to parse purchase data.", e);
			}
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		}
		return true;
	}

	private boolean verifyPurchase(String signedData, String signature) {
		// Missing data or a missing signature fails before any key work.
		if (signedData == null || signature == null) return false;
		try {
			// The key is rebuilt on every call from the Base64 X.509 encoding; any decoding or key
			// error is caught below and returns false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the exact UTF-8 bytes of the JSON string, so the data must
			// arrive unchanged.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}
}
