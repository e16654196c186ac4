/* Stand-in for Google Analytics' tracker (see GoogleAnalytics): send() logs the hit with the screen and the values set. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();

	public void setScreenName(String screenName) {
		values.put("&cd", screenName);
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(values);
		all.putAll(hit);
		Log.i("GoogleAnalytics", "hit " + all);
	}
}
