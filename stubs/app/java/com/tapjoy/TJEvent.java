/* Stand-in for the Tapjoy SDK's event (see TapjoyConnect): send() logs the event and answers that it was sent with no content. */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJEvent {
	private final String name;
	private final TJEventCallback callback;

	public TJEvent(Context context, String name, TJEventCallback callback) {
		this.name = name;
		this.callback = callback;
	}

	public void enableAutoPresent(boolean autoPresent) {
	}

	public void send() {
		Log.i("TJEvent", "sent " + name);
		if (callback != null) callback.sendEventCompleted(this, false);
	}
}
