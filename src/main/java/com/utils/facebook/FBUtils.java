package com.utils.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * This is the facebook utility class
 * 
 */
public class FBUtils extends FBBaseRequestListener implements DialogListener {
	private static final String LOG_TAG = "FBUtils";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	Facebook facebook = null;

	/**
	 * This is created lazily and without locking, so getInstance should be called from one thread
	 * only.
	 */
	private static FBUtils utils = null;

	private FBUtils() {
		// This one Facebook object holds the session that every method of the singleton shares.
		facebook = new Facebook(FACEBOOK_APP_ID);
	}

	public static FBUtils getInstance() {
		if (utils == null) {
			utils = new FBUtils();
		}
		return utils;
	}

	/***
	 * Returns if the user is logged in to Facebook or not.
	 * 
	 * @return
	 */
	public boolean isLoggedIn() {
		return facebook.isSessionValid();
	}

	/**
	 * Handles authorization
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Used to log in to Facebook
	 * 
	 * @param mActivity
	 * @param permissions
	 * @param listener
	 */
	public void login(Activity mActivity, String[] permissions, DialogListener listener) {
		facebook.authorize(mActivity, permissions, listener);
	}
	
	/**
	 * Used to logout from Facebook
	 * 
	 * @param context        Android context
	 * @param listener        Callback for completion
	 */
	public void logout(Context context, RequestListener listener) {
		getFb().logout(context, listener);
	}
	
	/**
	 * This is the object used to make make Facebook calls
	 */
	private AsyncFacebookRunner getFb() {
		// A new runner is built on each call, but all runners wrap the same Facebook session.
		return new AsyncFacebookRunner(facebook);
	}

	/**
	 * Makes a request call to Facebook to post to this user's wall using the given parameters.
	 * 
	 * @param params        The post parameters as a Bundle.  (like onto, picture, link ...etc that when put in a key is one of the values specific to facebook as well)
	 * @param listener        Callback after post is complete
	 */
	public void postToWall(Bundle params, FBBaseRequestListener listener) {
		Log.d(LOG_TAG, "Will post to FB wall using these params:");
		Log.d(LOG_TAG, params.toString());

		// The caller's bundle is changed in place to add app_id. postPicture does not add it.
		params.putString("app_id", FACEBOOK_APP_ID);

		// With no listener given, this instance handles the callback, and it only logs.
		if (listener == null) {
			listener = this;
		}
		
		// Exceptions thrown while starting the request are logged and swallowed, so the listener
		// is never called in that case.
		try {
			getFb().request("me/feed", params, "POST", listener, null);
		} catch (Exception e) {
		    Log.e(LOG_TAG, "", e);
		}

	}
	
	/**
	 * This method will post a photo to the facebook user's profile using the given parameters.
	 * @param params
	 * @param listener
	 */
	public void postPicture(Bundle params, FBBaseRequestListener listener) {
		Log.d(LOG_TAG, "Will post a photo to the user's profile.");

		if (listener == null) {
			listener = this;
		}
		
		try {
			getFb().request("me/photos", params, "POST", listener, null);
		} catch (Exception e) {
		    	e.printStackTrace();
		}

	}
	
	/**
	 * This makes a facebook request for the user's picture and logs the response.
	 * @param params
	 */
	public void getUserPicture(Bundle params) {
		Log.d(LOG_TAG, "Will post to FB wall using these params:");
		Log.d(LOG_TAG, params.toString());

		try {
			// The response only goes to the log; nothing is returned to the caller.
			getFb().request("me/picture", params, "GET", new FBBaseRequestListener() {
				public void onComplete(String response, Object state) {
				    Log.i(LOG_TAG, response);
				}
			}, null);
		} catch (Exception e) {
		    Log.e(LOG_TAG, "", e);
		}

	}
	
	

	/**
	 * This pops up a UI version of the post to wall functionality where the user can configure the post and add a message before posting
	 * @param context
	 * @param params
	 * @param listener
	 */
	public void showWallPostDialog(Context context, Bundle params, DialogListener listener) {
		// With a null context nothing happens, and the listener is never called. A null params
		// becomes an empty bundle.
		if (context != null) {
			if (params == null) {
				params = new Bundle();
			}

			params.putString("app_id", FACEBOOK_APP_ID);

			if (listener == null) {
				listener = this;
			}

			facebook.dialog(context, "Stream.publish", params, listener);
		}

	}

	/** 
	 * The listener for all FBBaseRequestListener methods
	 */
	@Override
	public void onComplete(String response, Object state) {
		// This is the fallback request callback for calls made without a listener.
		Log.d(LOG_TAG, "FBBaseRequestListener onComplete response=" + response);
	}

	/**
	 * The listener for method calls that use the DialogListener
	 */
	@Override
	public void onComplete(Bundle values) {
		// This is the fallback dialog callback for calls made without a listener; like the error
		// handlers below, it only logs.
		Log.d(LOG_TAG, "DialogListener onComplete values=" + values);
	}

	@Override
	public void onFacebookError(FacebookError error) {
		Log.d(LOG_TAG, "DialogListener onFacebookError FacebookError=" + error);
	}

	@Override
	public void onError(DialogError error) {
		Log.d(LOG_TAG, "DialogListener onError DialogError=" + error);
	}

	@Override
	public void onCancel() {
		Log.d(LOG_TAG, "DialogListener onCancel");
	}

}
