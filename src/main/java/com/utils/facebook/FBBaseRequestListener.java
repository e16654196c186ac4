/*
 * Default error handling for Facebook request listeners: each of the four error callbacks writes
 * one error log line, under the FBBaseRequestListener tag, made of the callback's name and the
 * exception message, and onComplete is left to subclasses.
 */
package com.utils.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base request listener: subclasses handle the response, the error callbacks only log.
 */
public abstract class FBBaseRequestListener implements RequestListener {
	private static final String LOG_TAG = "FBBaseRequestListener";

	/**
	 * The state argument is ignored; MainTest looks for the "onFacebookError" prefix in this log
	 * line.
	 */
	public void onFacebookError(FacebookError e, Object state) {
		Log.e(LOG_TAG, "onFacebookError " + e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(LOG_TAG, "onFileNotFoundException " + e.getMessage());
	}

	public void onIOException(IOException e, Object state) {
		Log.e(LOG_TAG, "onIOException " + e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(LOG_TAG, "onMalformedURLException " + e.getMessage());
	}
}
