/*
 * Host stand-in for the Google Play Store's billing service, installed only by the start run and
 * the tests. Billing is supported; the user owns nothing and every purchase comes back unpaid
 * (cancelled), unless a test's own call adds an owned purchase or sets purchaseAnswer.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

public class PlayStore extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	/** Purchase data and signatures the user owns; only tests add to them. */
	public final ArrayList<String> ownedData = new ArrayList<String>();
	public final ArrayList<String> ownedSignatures = new ArrayList<String>();
	/** The response code a purchase answers with: 1, cancelled, unless a test sets another. */
	public int purchaseAnswer = 1;

	/** Makes the billing service resolvable and bindable for the app. */
	public static PlayStore install() {
		Application app = RuntimeEnvironment.getApplication();
		PlayStore service = new PlayStore();
		ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND_ACTION));
		shadowOf(app).setComponentNameAndServiceForBindService(name, service);
		return service;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
		return owned;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** The Play Store's buy screen closes: it answers the activity that launched it, unpaid. */
	public void answerPurchase(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		int requestCode = shadow.getLastIntentSenderRequest().requestCode;
		shadow.callOnActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", purchaseAnswer));
	}
}
