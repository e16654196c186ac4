/* Stand-in for the AdWords conversion tracking SDK, which is not served by any registry: a plain stand-in that logs the conversion. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
		Log.i("AdWordsConversion", conversionId + " " + label + " " + value);
	}
}
