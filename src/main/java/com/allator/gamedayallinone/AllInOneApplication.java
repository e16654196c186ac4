/*
 * Holds the category, action and key strings that the activities send to Google Analytics. It also
 * creates, on first use, the one shared Tracker built from R.xml.app_tracker.
 */
package com.allator.gamedayallinone;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.allator.collegeringtones.R;

public class AllInOneApplication extends Application {

	// Google analytics constants
	public static final String GA_TAPJOY_CATEGORY = "tapjoy";
	public static final String GA_IAP_CATEGORY = "iap";
	public static final String GA_BUTTON_PRESS_CATEGORY = "button_press";
	
	public static final String GA_EARN_POINTS_ACTION = "earn_tapjoy_points";
	public static final String GA_REDEEM_POINTS_ACTION = "redeem_tapjoy_points";
	public static final String GA_REDEEM_DECLINE_OFFERWALL = "decline_offerwall";
	
    public static final String GA_FAIL_GOOGLE_IAP = "fail_google_iap";
    public static final String GA_CANCEL_GOOGLE_IAP = "cancel_google_iap";
    public static final String GA_START_GOOGLE_IAP = "start_google_iap";
    public static final String GA_SUCCESS_GOOGLE_IAP = "success_google_iap";
    

    public static final String GA_VIEW_ACTION = "view";
    public static final String GA_LISTEN_ACTION = "listen";
	public static final String GA_SET_AS_RINGTONE_ACTION = "set_as_ringtone";
	public static final String GA_VIEW_OFFERWALL_ACTION = "view_tapjoy_offerwall";
	
	public static final String GA_SONG_NAME_KEY = "song_name";
	public static final String GA_TEAM_NAME_KEY = "team_name";
	public static final String GA_TAPJOY_POINTS_AVAILABLE_KEY = "tapjoy_points_available";
	
	private Tracker appTracker;
	/**
	 * Synchronized, so that two threads asking at the same time still create only one tracker. It
	 * is package-private and reached by casting getApplication().
	 */
	synchronized Tracker getTracker(){  
		if(appTracker == null){
			appTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		}
		return appTracker;
	}
}
