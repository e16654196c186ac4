/*
 * The main screen lists schools through a SchoolListAdapter built on StaticData's school array,
 * and connects that list to billing, Tapjoy points, Google Analytics and sharing. onCreate hands
 * StaticData this activity as its context, asks StaticData for an IabHelper, and sends the setup
 * result to MainBillingHandler. On a first run that handler queries the inventory and marks each
 * purchased product index as a bought school. Tapjoy point totals come back through
 * getUpdatePoints or getUpdatePointsFailed, which change the UI through runOnUiThread. The static
 * mAct is set early in onCreate and serves as the context for dialogs and toasts raised from
 * callbacks.
 */
package com.allator.gamedayallinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyViewNotifier;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.allator.collegeringtones.R;
import com.allator.gamedayallinone.InAppPurchasing.BillingPurchaseObserver;
import com.allator.gamedayallinone.InAppPurchasing.IabHelper;
import com.allator.gamedayallinone.InAppPurchasing.IabResult;
import com.allator.gamedayallinone.InAppPurchasing.Inventory;
import com.utils.facebook.FBUtils;

import java.util.Locale;

public class AllInOneActivity extends ActionBarActivity implements TapjoyViewNotifier, TapjoyNotifier, View.OnClickListener, TJEventCallback{
	private static final String LOG_TAG = "AllInOneActivity";

	/**
	 * Static reference to the running instance, set in onCreate. The billing handler and the
	 * Facebook callbacks use it as the context for their dialogs and toasts.
	 */
	public static Activity mAct;
	/**
	 * Set only when the inventory query fails while StaticData reports a single-school position.
	 * onResume then shows a dialog that cannot be cancelled and finishes the activity.
	 */
	private boolean googleFail = false;

	private SchoolListAdapter mListAdapter;

	private String currentUserId;

	private MainBillingHandler mHandler = null;
	public BillingPurchaseObserver mObserver = null;
	
	/**
	 * Starts as the package name, and onCreate appends "&hl=en" to it. The result is added after
	 * the email_content string in the text, email and Facebook share messages.
	 */
	private String packageNameForPromotion;
	
	/**
	 * Last point total reported by Tapjoy in getUpdatePoints. It is compared against
	 * StaticData.TAPJOY_POINTS_TO_REDEEM.
	 */
	public static int tapjoyPoints;

	public BillingPurchaseObserver getObserver(){
		return mObserver;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mAct = this;
		mHandler = new MainBillingHandler();
		
		StaticData.getInstance().setContext(this);

	    // If the helper is not ready yet, the listener reports setup later. If a non-null helper
	    // comes back at once, setup is treated as done and the handler gets a made-up OK result.
	    IabHelper helper = StaticData.getInstance().getIABHelper(new StaticData.IABListener(){
			@Override
			public void onIABReady(IabHelper helper, IabResult result) {
				mHandler.onIABSetupComplete(result);
			}
	    }, this);
	    if(helper != null){
	    	mHandler.onIABSetupComplete(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, ""));
	    }
		
		TapjoyConnect.requestTapjoyConnect(this, getString(R.string.tapjoy_consumer_key), getString(R.string.tapjoy_consumer_secret));
		
		// Use the package name to try to track down promotions
		packageNameForPromotion = getPackageName();

		// Load all persisted data back into memory
		StaticData.getInstance().loadData();

		// Amazon purchasing answers through the observer: user id, then the purchases to restore
		if(StaticData.IS_AMAZON_IAP){
			// The observer is registered before the user id request, so the Amazon responses have
			// somewhere to arrive.
			mObserver = new BillingPurchaseObserver(this);
			PurchasingManager.registerObserver(mObserver);
			PurchasingManager.initiateGetUserIdRequest();
		}
		
		// For example, a package name "com.allator.collegeringtones" becomes
		// "com.allator.collegeringtones&hl=en".
		packageNameForPromotion = packageNameForPromotion + "&hl=en";
		
		// UI
		setContentView(R.layout.main);
		
		// Runs after setContentView, so the window's title view exists when it is looked up.
		setTitleBarColor();
		        
        findViewById(R.id.button_tapjoy_get_points).setOnClickListener(this);
        
        ListView listView = (ListView) findViewById(R.id.school_list);
        
        // setOverScrollMode only exists from API level 9 (GINGERBREAD), so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
        	listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        mListAdapter = new SchoolListAdapter(this, StaticData.getInstance().schools);
        listView.setAdapter(mListAdapter);
		
        // Make sure they know about the free token
		if(!StaticData.usedFreeToken()){
			// Display an alert that says that they have a free push token
			AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
			// Only the wording changes: tablets are told "songs", phones "ringtones".
			if(StaticData.isTablet(this)){
				newDialog.setMessage("You have a credit to get one school's songs, select a school to use it!");
			}else{
				newDialog.setMessage("You have a credit to get one school's ringtones, select a school to use it!");
			}
			newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = newDialog.create();
			dialog.show();
		}
		//Show a dialog about Tapjoy the very first time they run the app
		if(!StaticData.hasSeenFirstTimeAlert()){
			AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
			newDialog.setMessage(getString(R.string.tapjoy_intro_alert));
			newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = newDialog.create();
			dialog.show();
			// save that they have seen it
			StaticData.setHasSeenFirstTimeAlert(true);
		}
		
        // Any position other than -1 opens SongActivity straight away. It passes school index 0,
        // its song count from mSongNumArray[0] and startFlow set to true.
        if(StaticData.getInstance().getSingleSchoolPosition()!= -1){
        	Intent intent = new Intent(this, SongActivity.class);
        	intent.putExtra("filePath", StaticData.getInstance().schools[0]);
        	intent.putExtra("position", 0);
        	intent.putExtra("NumSongs", StaticData.mSongNumArray[0]);
        	intent.putExtra("startFlow", true);
        	startActivity(intent);
        }
        
		View contactUsButton = findViewById(R.id.button_contact_us);
		if(contactUsButton != null){
			contactUsButton.setOnClickListener(this); 
		}
        
        // With this registered, viewDidClose refreshes the point total after the offerwall closes.
        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(this);
        // The request is asynchronous. Its answer comes through getUpdatePoints or
        // getUpdatePointsFailed.
        updateTapjoyPoints();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title colour is applied again each time the activity comes back to the front.
		setTitleBarColor();
		//Google Analytics
		Tracker t = ((AllInOneApplication)getApplication()).getTracker();
		t.setScreenName("home_screen");
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
		
	      updateTapjoyPoints();

		// Handle returning since we can bring up the popup, need to check for in resume
		if(googleFail && StaticData.getInstance().getSingleSchoolPosition() != -1){
				AlertDialog.Builder newDialog = new AlertDialog.Builder(mAct);
				newDialog.setTitle("Market Place Error");
				if(StaticData.isTablet(this)){
					newDialog.setMessage("There was a problem with retrieving your previously bought songs, please try again later.");
				}else{
					newDialog.setMessage("There was a problem with retrieving your previously bought ringtones, please try again later.");
				}
				newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This failed, we should just exit
						finish();
					}
				});
				newDialog.setCancelable(false);
				AlertDialog dialog = newDialog.create();
				dialog.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Tells Tapjoy the app has gone into the background.
		TapjoyConnect.getTapjoyConnectInstance().appPause();
	}

	@Override
	protected void onDestroy() {
		// StaticData is shut down before the framework tears the activity down.
		StaticData.getInstance().shutdown();
	    super.onDestroy();
	}

	// Creates options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		Tracker t = ((AllInOneApplication)getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
		.setCategory(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY)
	    .setAction(AllInOneApplication.GA_VIEW_ACTION)
	    .setLabel("menu")
		.build());
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu_google, menu);
		
		// Devices without telephony cannot send SMS, so the text item is removed from the menu.
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
			menu.removeItem(R.id.text);
		}
        return true;
    }
	
	// Responds to options menu selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
        // Items are matched by comparing their title text with string resources, so menu titles
        // must equal those strings exactly. An item that matches none still returns true.
        if (item.getTitle().equals(getString(R.string.facebook_title))){
            facebook();
        }
        else if (item.getTitle().equals(getString(R.string.text_title))){
            sendText();
        }
        else if (item.getTitle().equals(getString(R.string.email_title))){
            sendEmail();
        }
        else if (item.getTitle().equals(getString(R.string.emailus_title))){
            sendUsEmail();
        }
        else if (item.getTitle().equals(getString(R.string.rate_title))){
            rate();
        }else if(item.getTitle().equals(getString(R.string.tapjoy_get_points))){
        	showOfferwall("device_menu");
        }
        return true;
    }

	public void setCurrentUser(String currentUser){
		currentUserId = currentUser;
	}
	
	public String getCurrentUser(){
		return currentUserId;
	}
	/**
	  * This method converts device specific values of language and country codes 
	  * into Android Market specific vales, so the URL of Android Market supports the user
	  * locale.
	  * @param str
	  * @return String
	  */
	private String replaceLanguageAndRegion(String str) {
	 // Substitute language and or region if present in string 
	 if (str.contains("%lang%") || str.contains("%region%")){
	  // Example: for the locale en_US, "%lang%" becomes "en" and "%region%" becomes "us".
	  Locale locale = Locale.getDefault();
	  str = str.replace("%lang%", locale.getLanguage().toLowerCase());   
	  str = str.replace("%region%", locale.getCountry().toLowerCase());
	 }
	 return str;
	}
	
	private void facebook(){
		// When not logged in, the post waits for the login's onComplete. In both branches the
		// success toast is shown right after postToWall is called, without any result from the
		// post.
		if(!FBUtils.getInstance().isLoggedIn()){
			FBUtils.getInstance().login(this, new String[]{"publish_stream"}, new Facebook.DialogListener(){
				@Override
				public void onFacebookError(FacebookError e) {
					Log.d(LOG_TAG, "login onFacebookError e="+e);
				}
				@Override
				public void onError(DialogError e) {
					Log.d(LOG_TAG, "login onError e="+e);
				}
				@Override
				public void onComplete(Bundle values) {
					Log.d(LOG_TAG, "login onComplete values="+values);
					postToWall();
					Toast t = Toast.makeText(mAct, "Post successful.", Toast.LENGTH_LONG);
					t.show();
				}
				@Override
				public void onCancel() {
					Log.d(LOG_TAG, "login onCancel");
				}
			});
		}else{
			postToWall();
			Toast t = Toast.makeText(mAct, "Post successful.", Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	private void sendText(){
        // An "smsto:" address with no number leaves the choice of recipient to the user in the
        // messaging app.
        final Uri smsUri = Uri.parse("smsto:");
	    Intent textIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
	    textIntent.putExtra("sms_body", getString(R.string.email_content) + packageNameForPromotion);
	    startActivity(textIntent);
	}
	
	private void sendEmail(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.email_content) + packageNameForPromotion);
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
	}
	
	private void sendUsEmail(){
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		final String[] emails = { getString(R.string.email_2thumbz) };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		emailIntent.setType("text/plain");
		startActivity(emailIntent);
	}
	
	private void rate(){
        Uri uri = Uri.parse("market://details?id=" + mAct.getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);    	
        try {
            startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(mAct, "Couldn't launch the market, please try again later.", Toast.LENGTH_LONG).show();
        }
	}
	
	private void openWallPostDialogWithExtras(){
		 Bundle params = new Bundle();
		 params.putString("link", "http://www.google.com");
		 params.putString("caption", "This is the caption");
		 params.putString("description", "This is the description");
		 params.putString("name", "This is the name");
		 FBUtils.getInstance().showWallPostDialog(this, params, null);
	}
	
	private void openWallPostDialog(){
		 Bundle params = new Bundle();
		 params.putString("message", getString(R.string.email_content) + packageNameForPromotion);
		 params.putString("link", "http://www.google.com");
		 params.putString("caption", "This is the caption");
		 params.putString("description", "This is the description");
		 params.putString("name", "This is the name");
		 FBUtils.getInstance().showWallPostDialog(this, params, null);
	}
	
	/**
	 * The null listener means the result of the post is never observed here.
	 */
	private void postToWall(){
		 Bundle params = new Bundle();
		 params.putString("link", "http://www.facebook.com/ExampleStudio?fref=ts");
		 params.putString("description", getString(R.string.email_content) + packageNameForPromotion);
		 params.putString("name", "College Gameday Fight Songs");
		 FBUtils.getInstance().postToWall(params, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to FBUtils, so a Facebook login started from the menu can
		// finish.
		FBUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
	}
	
	
	/**
	 * Receives both the billing setup result and the inventory query result, so it runs the whole
	 * restore of earlier purchases.
	 */
	private class MainBillingHandler implements IabHelper.QueryInventoryFinishedListener{
		public MainBillingHandler(){
			super();
		}

		/**
		 * Called when the Billing Service has been initialized. We check if the base functionality is supported.
		 * @param result the result of the billing setup.
		 */
		public void onIABSetupComplete(IabResult result) {
			Log.d("Handler", "onBillingSupported - "+result.getMessage());
			if(result.isSuccess()){
				// The inventory is queried only while mFirstRun is set. A successful query clears
				// the flag, so a failed query is tried again on the next setup.
				if(StaticData.mFirstRun){
					// On first run, pull down the schools they have bought
					StaticData.getInstance().getIABHelper(null, AllInOneActivity.this).queryInventoryAsync(false, this);
				}
			}else{
				// Purchases not supported, Inform user and allow them to exit
				Toast.makeText(AllInOneActivity.mAct, "Billing service not currently avaialable, please try again later.", Toast.LENGTH_LONG).show();
				AlertDialog.Builder newDialog = new AlertDialog.Builder(AllInOneActivity.mAct);
				newDialog.setTitle("Market Place Error");
				newDialog.setMessage("Billing service not currently avaialable, please try again later.");
				newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This failed, we should just exit
						finish();
					}
				});

				// The support URL gets its language and region from the device locale before the
				// dialog is shown.
				String helpUrl = replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%");
				final Uri helpUri = Uri.parse(helpUrl);
				newDialog.setNegativeButton("Help", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent helpIntent = new Intent(Intent.ACTION_VIEW, helpUri);
						startActivity(helpIntent);
					}
				});
				AlertDialog dialog = newDialog.create();
				dialog.show();
			}
		}

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// The inventory should only come in here if we know that we support In app billing
			if(result.isSuccess()){
				Log.d("Handler", "onRestoreTransactionResponse succeeded");
				StaticData.mFirstRun = false;
				// Mark every restored purchase as bought
				handleInventory(inv);
			}else{
				// In the single-school flow the error is only flagged here, and onResume shows it
				// later.
				if(StaticData.getInstance().getSingleSchoolPosition() != -1){
					googleFail  = true;
				} else{
					Log.d("Handler", "onRestoreTransactionResponse failed code - "+result.getMessage());
					AlertDialog.Builder newDialog = new AlertDialog.Builder(AllInOneActivity.mAct);
					newDialog.setTitle("Market Place Error");
					if(StaticData.isTablet(AllInOneActivity.this)){
						newDialog.setMessage("There was a problem with retrieving your previously bought songs, please try again later.");
					}else{
						newDialog.setMessage("There was a problem with retrieving your previously bought ringtones, please try again later.");
					}
					newDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// This failed, we should just exit
							finish();
						}
					});
					newDialog.setCancelable(false);
					AlertDialog dialog = newDialog.create();
					dialog.show();
				}
			}
		}
		private void handleInventory(Inventory inv) {
			// Product index i stands for school index i, so product_ids must be in the same order
			// as StaticData's schools.
			String[] products = getResources().getStringArray(R.array.product_ids);
			for(int i=0; i<products.length; i++){
				if(inv.getPurchase(products[i]) != null){
					StaticData.getInstance().boughtSchool(i);
				}
			}
		}
	}
	
	public void sendInAppPurchaseCanceledEvent(String eventKey) {
		// Passing this as the callback sends the event's lifecycle to the contentDidShow and
		// sendEventFail family of methods below. enableAutoPresent lets the content show as soon
		// as it is ready.
		TJEvent event = new TJEvent(this, eventKey, this);
		event.enableAutoPresent(true);
		event.send();

		Log.d("tapjoy", "in app purchase canceled");
}
	public void updateTapjoyPoints(){
		// The request is asynchronous, and the result comes back through the TapjoyNotifier
		// methods of this class.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
	
	public void showOfferwall(String fromLabel){
		//Google Analytics
		Tracker t = ((AllInOneApplication)getApplication()).getTracker();
		// An analytics event is logged first, and then the offerwall is opened.
		t.send(new HitBuilders.EventBuilder()
		.setCategory(AllInOneApplication.GA_TAPJOY_CATEGORY)
		.setAction(AllInOneApplication.GA_VIEW_OFFERWALL_ACTION)
		.setLabel("tapjoy_offerwall")
		.build());
		
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	@Override
	public void viewDidOpen(int viewType) {
		
	}
	
	@Override
	public void viewDidClose(int viewType) {
		// The user may have earned points in the offerwall, so the total is requested again
		// whenever a Tapjoy view closes.
		updateTapjoyPoints();
	}
	
	@Override
	public void viewWillOpen(int viewType) {
		
	}
	
	@Override
	public void viewWillClose(int viewType) {
		
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// The total is stored before the UI work is posted, and the Runnable reads it from the
		// static field.
		tapjoyPoints = pointTotal;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.layout_tapjoy_total_points).setVisibility(View.VISIBLE);
				TextView totalPointsView = (TextView) findViewById(R.id.textview_tapjoy_total_points);
				String text;
				// Example: with a threshold of 100 and 40 points, the "not enough" text gets "40"
				// and "60", and the get-points button stays visible. At 100 points or more, the
				// button is hidden.
				if(tapjoyPoints >= StaticData.TAPJOY_POINTS_TO_REDEEM){
					text = String.format(getResources().getString(R.string.tapjoy_total_points_enough), "" + tapjoyPoints);
					totalPointsView.setText(text);
					findViewById(R.id.button_tapjoy_get_points).setVisibility(View.GONE);
				}else{
					text = String.format(getResources().getString(R.string.tapjoy_total_points_not_enough), "" + tapjoyPoints, "" + (StaticData.TAPJOY_POINTS_TO_REDEEM - tapjoyPoints));
					totalPointsView.setText(text);
					findViewById(R.id.button_tapjoy_get_points).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AllInOneActivity.this, getResources().getString(R.string.tapjoy_get_points_failure), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the contact-us and get-points buttons register this listener, so every other click
		// opens the offerwall.
		if(v.getId() == R.id.button_contact_us){
			sendUsEmail();
		}else{
			showOfferwall("ngen_iap_canceled_get_points_button");
		}
	}
	
	@Override
	public void contentDidDisappear(TJEvent event) {
		Log.d("tapjoy", "content did disappear");
	}
	
	@Override
	public void contentDidShow(TJEvent event) {
		Log.d("tapjoy", "content did show");
	}
	
	@Override
	public void contentIsReady(TJEvent arg0, int arg1) {
		
		Log.d("tapjoy", "content is ready");
	}
	
	@Override
	public void didRequestAction(TJEvent arg0, TJEventRequest arg1) {
		
		Log.d("tapjoy", "did request action");
	}
	
	@Override
	public void sendEventCompleted(TJEvent arg0, boolean arg1) {
		
		Log.d("tapjoy", "send event completed");
	}
	
	@Override
	public void sendEventFail(TJEvent arg0, TJError arg1) {
		
		Log.d("tapjoy", "send event failed");
	}
	
	
	private void setTitleBarColor() {
		try{
	        // If the window has no android.R.id.title view, the getParent call throws. The catch
	        // swallows that, so the screen still loads.
	        View titleView = getWindow().findViewById(android.R.id.title);
	        ((View) titleView.getParent()).setBackgroundColor(Color.GRAY);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
