/*
 * Stand-in for the Facebook SDK's request runner (see Facebook). Without a valid session a request
 * answers onFacebookError; with one it answers onComplete with a JSON response made from the
 * request. logout() ends the session.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener, Object state) {
		if (!facebook.isSessionValid()) {
			listener.onFacebookError(new FacebookError("An active access token must be used"), state);
			return;
		}
		StringBuilder response = new StringBuilder("{\"path\":\"").append(graphPath).append("\",\"method\":\"").append(httpMethod).append('"');
		for (String key : parameters.keySet()) {
			response.append(",\"").append(key).append("\":\"").append(parameters.get(key)).append('"');
		}
		listener.onComplete(response.append('}').toString(), state);
	}

	public void logout(Context context, RequestListener listener) {
		facebook.logout();
		listener.onComplete("true", null);
	}
}
