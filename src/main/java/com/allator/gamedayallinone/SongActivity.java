/*
 * Shows one school's songs, chosen by the intent's "position" and "filePath" extras, with lyrics
 * read from assets, preview playback, and one action button whose current text is the state (buy,
 * get, download, set) that buyButtonLogic dispatches on. A school is unlocked by a free token,
 * Tapjoy points, Google billing through SongBillingHandler, or an outside purchase reported
 * through notifyItemPurchased. Downloads go through NetworkingManager tagged with a request-type
 * constant and come back through onSuccess or onFailure, which branch on that tag. The player,
 * selection, playing row, loading dialog and preview path are shared by all these paths, so
 * onClick must select a song before the button can download or set it.
 */
package com.allator.gamedayallinone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.StateSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.allator.collegeringtones.R;
import com.allator.gamedayallinone.InAppPurchasing.IabHelper;
import com.allator.gamedayallinone.InAppPurchasing.IabResult;
import com.allator.gamedayallinone.InAppPurchasing.Purchase;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Each song file is named after the school folder with spaces removed, then the 1-based song
 * number, then ".mp3". It lives under "collegesongs" on external storage when that is mounted, and
 * in the app's files directory otherwise. For folder "Blue Hills" and song 2 that gives
 * BlueHills2.mp3. Several methods rebuild this path on their own, and they must agree or a
 * downloaded file will not be found.
 */
public class SongActivity extends ActionBarActivity implements NetworkingListener  {
	
	/**
	 * The adapter's nowSelected and nowPlaying fields are written from here and drive which list
	 * row is highlighted and which shows as playing.
	 */
	private SongListAdapter mListAdapter;
	/**
	 * One player is shared by previews, local playback and duration probing. Each path stops or
	 * releases it and sets it to null before replacing it, so null means no player is held.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * School folder name from the "filePath" extra; spaces are stripped from it whenever it builds
	 * asset paths, file names or download paths.
	 */
	private String mFilePath;
	private TextView mLyricsView = null;
	/**
	 * 1-based number of the selected song, or -1 until onClick runs. File names, checkIfDownloaded
	 * and setupContent's name lookup at mSelectedID-1 all depend on it.
	 */
	private int mSelectedID = -1;
	/**
	 * Both arrays have NumSongs entries, indexed from 0. loadLyrics fills them, and a missing
	 * lyrics asset leaves an empty name and empty lyrics.
	 */
	private String[] mSongNames = null;
	private String[] mSongLyrics = null;
	/**
	 * 0-based index of the row shown as playing, or -1. updatePlayButton copies it to the adapter.
	 * Passing it back into onPlayPauseClick stops playback.
	 */
	private int playingIndex = -1;
	/**
	 * Path of the last file delivered to onSuccess. It is deleted when a preview stops or
	 * completes and in onDestroy, so branches that keep a download set it back to null.
	 */
	private String mPreviousFullPath;
	/**
	 * The single loading dialog, null when none is showing. Callbacks dismiss it and null it, so
	 * the next path that shows one starts clean.
	 */
	private AlertDialog mDialog = null;
	/**
	 * Index shared by the collegeNames, collegecolors and product_ids arrays and the StaticData
	 * mascot array; it is -1 when the extra is missing.
	 */
	private int mSchoolPosition;
	
	/**
	 * Stays null when the activity is started with "startFlow" true; it is passed as the purchase
	 * listener in buyButtonLogic.
	 */
	private SongBillingHandler mHandler = null;
	
	/**
	 * Runs on a worker thread started from onCreate, so the network read happens off the UI
	 * thread. Every view change is posted through runOnUiThread.
	 */
	private Runnable getBackground = new Runnable() {
	    @Override
	    public void run() {
	    	try {
	    		// The color array holds hex digits without '#', so the prefix is added for
	    		// parseColor. A bad value is caught here so the image fetch below still runs.
	    		String bgColor = "#" + getResources().getStringArray(R.array.collegecolors)[mSchoolPosition];
	    		final int color = Color.parseColor(bgColor);
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				findViewById(R.id.bg).setBackgroundColor(color);
	    			}
	    		});
	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    	String newString = mFilePath.replace(" ", "");
	    	try {
	    		final Drawable icon;
	    	    // The image path joins the space-free folder, the segment returned by
	    	    // StaticData.getResDir and MainMenuBG.png. A failure to connect, read or decode
	    	    // falls into the catch below.
	    	    URL url = new URL("http://songs.example/collegefightsongs2/res/" + newString + StaticData.getResDir(SongActivity.this)+"MainMenuBG.png");
	    	    InputStream is = url.openConnection().getInputStream();
	    	    icon = BitmapDrawable.createFromStream(is, "MainMenuBG.png");
	    	    is.close();
	    	    runOnUiThread(new Runnable() {
	                public void run() {
	                    findViewById(R.id.logo).setBackgroundDrawable(icon);
	                }
	    	    });

	    	}
	    	catch(Exception e) {
	    		e.printStackTrace();
	    		// Try again in a few seconds while the screen is open
	    		findViewById(R.id.logo).postDelayed(new Runnable() {
	    			public void run() {
	    				if(!isFinishing()) new Thread(getBackground).start();
	    			}
	    		}, 5000);
	    	}
    		// The dialog shown in onCreate is dismissed when the first attempt ends, whether or
    		// not it succeeded. On later retries mDialog is already null, so this does nothing.
    		if(mDialog != null){
    			mDialog.dismiss();
    			mDialog = null;
    		}
	    }
	};
	
    /**
     * ACTION_AUDIO_BECOMING_NOISY is sent when audio is about to move to the speaker. Feeding
     * playingIndex to onPlayPauseClick takes its same-row branch, which stops the player and
     * clears the playing row. It is registered in onStart and unregistered in onStop.
     */
    BroadcastReceiver mBroadCastReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
        		if(playingIndex != -1){
        			onPlayPauseClick(playingIndex);
        			
        		}
        	}
        }
    };
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // This layout must exist as we are speaking to it
        setContentView(R.layout.songlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setTitleBarColor();
        
        // When "startFlow" is true no billing handler is created.
        boolean first = getIntent().getBooleanExtra("startFlow", false);
        if(!first){
        	mHandler = new SongBillingHandler();
        }
        
        // This dialog stays up until getBackground finishes its first attempt.
        mDialog = ProgressDialog.show(SongActivity.this, getString(R.string.app_name),"Loading, please wait.", true, false);
        mDialog.show();
        ((TextView)findViewById(R.id.use_points_button)).setText(getResources().getText(R.string.tapjoy_use_points_button));

    	mLyricsView = (TextView)findViewById(R.id.lyricsText);
    	mLyricsView.setMovementMethod(new ScrollingMovementMethod());
        mFilePath = getIntent().getStringExtra("filePath");
        // A missing "position" extra gives -1, which every array lookup below uses as an index.
        mSchoolPosition = getIntent().getIntExtra("position", -1);
		String schoolName = getResources().getStringArray(R.array.collegeNames)[mSchoolPosition];
		// The mascot is appended to the title only when it is non-null and non-empty; otherwise
		// the title is just the school name.
		String mascot = StaticData.getInstance().mSchoolMascots[mSchoolPosition];
		if(mascot != null && mascot.length() > 0){
			setTitle(schoolName + " " + mascot);
			
		}
		else{
			setTitle(schoolName);
		}
		
        // NumSongs defaults to 2. mSongLyrics must be allocated first because loadLyrics writes
        // lyrics into it while returning the names.
        int numSongs = getIntent().getIntExtra("NumSongs", 2);
        mSongLyrics = new String[numSongs];
        mSongNames = loadLyrics(mFilePath, numSongs);
        
        ListView listView = (ListView)findViewById(R.id.song_list);
        // setOverScrollMode exists from API 9, hence the version check.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {listView.setOverScrollMode(View.OVER_SCROLL_NEVER);}
        // A white school color would hide white button text, so the text turns black only for
        // exact white; every other color gets white text on the colored background.
        String stringColor = "#" + getResources().getStringArray(R.array.collegecolors)[mSchoolPosition];
        //if color is White then set it to black
        if(Color.parseColor(stringColor) == Color.WHITE){
        	((TextView)findViewById(R.id.buy_button)).setTextColor(Color.BLACK);
        	((TextView)findViewById(R.id.use_points_button)).setTextColor(Color.BLACK);
        }
        else {
        	((TextView)findViewById(R.id.buy_button)).setTextColor(Color.WHITE);
        	((TextView)findViewById(R.id.use_points_button)).setTextColor(Color.WHITE);
        }
        
        // Create the list adapter for the song list
        mListAdapter = new SongListAdapter(this, mFilePath, numSongs, mSongNames, mSchoolPosition);
        listView.setAdapter(mListAdapter);

        // This code sets the button's text depending on if the user needs to buy, download, or set the song
        try{
    		// Sets the starting label. Nothing is selected yet, so a bought school gets the
    		// download label without a file check; onResume and onClick refine it once a song is
    		// chosen.
    		if(!StaticData.getInstance().hasBoughtSchool(mSchoolPosition)){
    			Log.i("SongActivity", "Song has not been purchased");
    			if(StaticData.usedFreeToken()){
        			Log.i("SongActivity", "Setting text to buy");

    				// Tablets get the longer label strings. buyButtonLogic matches both forms, so
    				// any label set here must be one it recognizes.
    				if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.buy));
    				else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.buySong));
    			} else {
    				findViewById(R.id.use_points_button).setVisibility(View.GONE);
        			Log.i("SongActivity", "Setting text to get");
					if (!StaticData.isTablet(this)) ((TextView) findViewById(R.id.buy_button)).setText(getResources().getText(R.string.get));
					else ((TextView) findViewById(R.id.buy_button)).setText(getResources().getText(R.string.getSong));
        		}
        	}
        	else{
				findViewById(R.id.use_points_button).setVisibility(View.GONE);
        		if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
				else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.downloadSong));
        	}
        	
        	// Need to check basic button colors for Grey/Black Gradiantation
        	try {
        		// parseColor throws IllegalArgumentException on a malformed color. Catching it
        		// here lets the click listeners and the background thread still be set up.
        		createButtonBackground(findViewById(R.id.use_points_button));
        		createButtonBackground(findViewById(R.id.buy_button));
	    	}
	    	catch(IllegalArgumentException e) {
	    		e.printStackTrace();
	    	}
			      
	        
	    	// Button behavior depends only on its current text; see buyButtonLogic.
	    	findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					buyButtonLogic(v);
				}
	    	});
	    	findViewById(R.id.use_points_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					useTapjoyPointButtonLogic();
				}
	    	});
	    	// run a thread to get the screen background
			new Thread(getBackground).start();
    	}catch(Exception io){
    		// Any other exception skips the rest of this block, including listeners and the
    		// background thread.
    		io.printStackTrace();
    	}
        
    }

	@SuppressLint("NewApi")
	private void createButtonBackground(View button) {
		String bgColor = "#" + getResources().getStringArray(R.array.collegecolors)[mSchoolPosition];

		// Normal button color, the same school color used for the screen background.
		int unselectedColor = Color.parseColor(bgColor);
		
		float[] hsv = new float[3];

		Color.colorToHSV(unselectedColor, hsv);
		float colorAdd = 0.3f;
		// The pressed shade adds 0.3 saturation, or subtracts it if that would pass 1. For
		// saturation 0.8: 0.8 + 0.3 = 1.1 > 1, so colorAdd becomes -0.3 and the pressed saturation
		// is 0.5.
		if (hsv[1] + colorAdd > 1) colorAdd *= -1;
		// Pure white and pure black have no hue to saturate, so brightness moves instead. White
		// drops from 1.0 to 0.7 (light grey) and black rises from 0 to 0.3 (dark grey).
		if (unselectedColor == Color.WHITE) {
			colorAdd = 0;
			hsv[2] -= 0.3f;
		}
		else if (unselectedColor == Color.BLACK) {
			colorAdd = 0;
			hsv[2] += 0.3f;
		}
		hsv[1] += colorAdd;
		
		int selectedColor = Color.HSVToColor(hsv);

		GradientDrawable unselectedBackground = (GradientDrawable)getResources().getDrawable(R.drawable.rounded_button);
		unselectedBackground.setColor(unselectedColor);

		// The pressed background is a separate drawable made from the mutated state of the normal
		// one, then given its own color.
		GradientDrawable selectedBackground = (GradientDrawable)unselectedBackground.mutate().getConstantState().newDrawable(getResources());
		selectedBackground.setColor(selectedColor);

		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first entry that matches. The pressed entry must come before
		// the wild card, or the wild card would match every state and hide it.
		states.addState(new int[]{android.R.attr.state_pressed}, selectedBackground);
		states.addState(StateSet.WILD_CARD, unselectedBackground);
	
		// setBackground was added in API 16, so older releases use setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) button.setBackgroundDrawable(states);
		else button.setBackground(states);
		
		button.invalidate();
	}	
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Reapplied on every resume as well as in onCreate.
    	setTitleBarColor();
    	
		Log.d("SongActivity", "onResume");
		// Sends a screen view tagged with the school folder, then asks for queued hits to go out
		// now instead of waiting for the next automatic dispatch.
		Tracker t = ((AllInOneApplication) getApplication()).getTracker();
		t.setScreenName("song_screen");
		t.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath);
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();

    	final File file;
    	// Before any song is selected mSelectedID is -1, so the name becomes e.g. BlueHills-1.mp3.
    	// That file does not exist, so a bought school shows the download label here.
    	String filename = mFilePath.replace(" ", "") + String.valueOf(mSelectedID)+".mp3";
    	// determine if SD card is mounted then use it else use in-memory
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		file = new File(Environment.getExternalStorageDirectory()+"/collegesongs/", filename);
    	}else {
    		file = new File(getFilesDir(), filename);
    	}
    	
    	// Clearing the path means a later delete in onDestroy or on preview stop touches nothing
    	// until a new download records one.
    	mPreviousFullPath = null;
    	
		// Same three-way label choice as onClick: not bought gives buy or get depending on the
		// free token, bought but missing gives download, bought and present gives set (songOwned
		// on tablets).
		if(!StaticData.getInstance().hasBoughtSchool(mSchoolPosition)){
			Log.i("SongActivity", "Song has not been purchased");
			if(StaticData.usedFreeToken()){
    			Log.i("SongActivity", "Setting text to buy");

				if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.buy));
				else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.buySong));
			} else {
				findViewById(R.id.use_points_button).setVisibility(View.GONE);

    			Log.i("SongActivity", "Setting text to get");
				if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.get));
				else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.getSong));
			}
		}
	    else if(file != null && !file.exists() ){
			findViewById(R.id.use_points_button).setVisibility(View.GONE);
			Log.i("SongActivity", "Song has been purchased but not downloaded");
			if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
			else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.downloadSong));
        }
        else if(file != null && file.exists()){ 
        	findViewById(R.id.use_points_button).setVisibility(View.GONE);
        	Log.i("SongActivity", "Song has been purchased and downloaded");
        	if (StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(R.string.songOwned);
        	else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
        }
    }
    
    @Override
    public void onPause(){
    	super.onPause();
		Log.d("SongActivity", "onPause");
		// Resets the playing row before pausing so the list no longer shows a song as playing.
		if(playingIndex > -1){
			playingIndex = -1;
			updatePlayButton();
		}
    	// The player is paused, not released; onStop releases it. The buy button is shown again
    	// because a selected song can be acted on.
    	if(mMediaPlayer != null){
    		mMediaPlayer.pause();
    		findViewById(R.id.buy_button).setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Registration in onStart pairs with unregistration in onStop; registering twice or
        // unregistering without registering would break that pairing.
        this.registerReceiver(mBroadCastReciever, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    	// Unlike onPause, stopping releases the player entirely, so returning to the screen needs
    	// a new play click.
    	this.unregisterReceiver(mBroadCastReciever);
    	if(mMediaPlayer != null){
    		mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
        }

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
		Log.d("SongActivity", "onDestroy");
        if(mMediaPlayer != null){
        	mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
        }
        // Removes the last downloaded file if its path is still recorded, which onSuccess leaves
        // in place for previews.
        if(mPreviousFullPath != null){
    		File file = new File(mPreviousFullPath);
    		if (file.exists()) file.delete();
    	}
    }
    
    private void buyButtonLogic(View v) {
    	// The label text is the state: buy/get strings start unlocking, download fetches one song,
    	// downloadSong is the tablet download-and-register path, and set makes the selected song
    	// the ringtone.
    	CharSequence viewText = ((TextView)v).getText();
		if(viewText.equals(getResources().getText(R.string.buy)) || viewText.equals(getResources().getText(R.string.get)) ||
				viewText.equals(getResources().getText(R.string.buySong)) || viewText.equals(getResources().getText(R.string.getSong)) ){
			Log.d("SongActivity", "Getting songs");

    		// While the free token is unused, a confirmation dialog offers to spend it on this
    		// school instead of starting a purchase.
    		if(!StaticData.usedFreeToken()){
    			AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
    			newDialog.setMessage(getResources().getText(R.string.use_credit));
    			newDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        		    @Override
        		    public void onClick(DialogInterface arg0, int arg1) {
        		    	arg0.dismiss();
        		    	mDialog = ProgressDialog.show(SongActivity.this, getString(R.string.app_name),"Loading, please wait.", true, false);
        		        mDialog.show();
        		        
        				// The school is marked bought before the label check and download, so the
        				// checks and the all-songs download treat it as owned; the token is
        				// consumed after the download starts.
        				StaticData.getInstance().boughtSchool(mSchoolPosition);
        				findViewById(R.id.use_points_button).setVisibility(View.GONE);
        				if(checkIfDownloaded()){
        					if (StaticData.isTablet(SongActivity.this)) findViewById(R.id.buy_button).setVisibility(View.GONE);
	        				else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
        		        }
        				else {
        					((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
        				}
        				// DOWNLOAD_ALL_SONGS_FREE comes back to onSuccess, which saves the data
        				// and dismisses the dialog shown above.
        				NetworkingManager.loadMP3sForSchool(NetworkingManager.DOWNLOAD_ALL_SONGS_FREE, true, SongActivity.this, mFilePath, mSchoolPosition, mSongNames, SongActivity.this);
        				StaticData.useFreeToken(mSchoolPosition);
        				
        				// Any preview player is released and the playing row cleared, since the
        				// preview state no longer matches an owned school.
        				if(mMediaPlayer != null){
        					mMediaPlayer.release();
        					mMediaPlayer = null;
        				}
        				if(playingIndex > -1){
        					playingIndex = -1;
        					updatePlayButton();
        				}
        		    }
        		});
				
    			newDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
        		    @Override
        		    public void onClick(DialogInterface arg0, int arg1) {
        		    	arg0.dismiss();
        		    }
        		});
    			
    			newDialog.create().show();
    		}
    		else {
    			// The product id comes from the same school index as every other per-school array.
    			String productId = getResources().getStringArray(R.array.product_ids)[mSchoolPosition];
    			Log.d("SongActivity", "productID - " + productId);
    			// On the Amazon build this activity is registered with the main activity's
    			// observer so the purchase result can come back here; the Google flow and its
    			// analytics are skipped.
    			if(StaticData.IS_AMAZON_IAP){
    				((AllInOneActivity)AllInOneActivity.mAct).getObserver().setSongActivity(this);
    				PurchasingManager.initiatePurchaseRequest(productId);
    				return;
    			}
    			Tracker t = ((AllInOneApplication) getApplication()).getTracker();
    			t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_IAP_CATEGORY)
    					.setAction(AllInOneApplication.GA_START_GOOGLE_IAP)
    					.setLabel("purchase_school")
    					.set(AllInOneApplication.GA_TAPJOY_POINTS_AVAILABLE_KEY,"" + AllInOneActivity.tapjoyPoints)
    					.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
    					.build());
    			// Request code 0 and mHandler go to the billing helper. Its result comes back
    			// through onActivityResult, which forwards it to the same helper.
    			StaticData.getInstance().getIABHelper(null, this).launchPurchaseFlow(this, productId, 0, mHandler);
    		}
		}
		else if(viewText.equals(getResources().getText(R.string.download))){
			// Nothing happens until a song is selected. playingIndex is set to the 0-based row so
			// the list shows it while DOWNLOAD_SONG runs, and onSuccess then plays the downloaded
			// file.
			if(mSelectedID != -1){
				playingIndex = mSelectedID-1;
				String filename = mFilePath.replace(" ", "") + String.valueOf(mSelectedID)+".mp3";
				String urlDest = "http://songs.example/collegefightsongs2/res/" + mFilePath.replace(" ", "") + "/common/" + mSelectedID + ".mp3";
				NetworkingManager.loadMP3File(NetworkingManager.DOWNLOAD_SONG, this, urlDest, filename, this, mSelectedID-1, mSchoolPosition, mSongNames);
			}
		}
		else if(viewText.equals(getResources().getText(R.string.downloadSong))){
	    	String filename = mFilePath.replace(" ", "") + String.valueOf(mSelectedID)+".mp3";
			final File file;
	    	// determine if SD card is mounted then use it else use in-memory
	    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    		file = new File(Environment.getExternalStorageDirectory()+"/collegesongs/", filename);
	    	}else {
	    		file = new File(getFilesDir(), filename);
	    	}
	    	if(file != null && file.exists()){
	    		if(file != null && file.exists()){
	    			Log.i("SongActivity", "Song exists but not set.");
					// The duration for the media store row comes from the current player if one
					// exists. Otherwise a player is created on the file just to read its length
					// and then released.
					int duration = 0;
					Uri fileUri = Uri.fromFile(file);
    		        if(mMediaPlayer != null){
    		        	duration = mMediaPlayer.getDuration();
    		        }
    		        else {
	    		        mMediaPlayer = MediaPlayer.create(v.getContext(), fileUri);
	    		        if(mMediaPlayer != null) {
	    		        	duration = mMediaPlayer.getDuration();
	    		        	mMediaPlayer.stop();
	    					mMediaPlayer.release();
	    					mMediaPlayer = null;
	    		        }
    		        }
    	    		// The file is inserted into the media store as a ringtone, and the returned
    	    		// URI is kept in StaticData so the set branch can reuse it.
    	    		ContentValues values = setupContent(file, duration);
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
    	    		Uri newUri = getContentResolver().insert(uri, values);
    	    		StaticData.getInstance().setSongUri(mSchoolPosition, mSelectedID-1, newUri);
					Toast.makeText(this, "Your song has been downloaded!", Toast.LENGTH_LONG).show(); 
    	    		if (!StaticData.isTablet(this)) ((TextView)v).setText(getResources().getText(R.string.set));
    	    		else findViewById(R.id.buy_button).setVisibility(View.GONE);
	    		}
	    	}else{
    			Log.i("SongActivity", "Song didn't exist.");
				runOnUiThread(new Runnable() {
		            public void run() {
		    			Toast.makeText(SongActivity.this, "Your song is being downloaded.", Toast.LENGTH_LONG).show(); 
		            }
		        });

				// If the file is missing it is downloaded with DOWNLOAD_AMAZON_SONG. That branch
				// of onSuccess registers it in the media store the same way as above.
				playingIndex = mSelectedID-1;
				String urlDest = "http://songs.example/collegefightsongs2/res/" + mFilePath.replace(" ", "") + "/common/" + mSelectedID + ".mp3";
				NetworkingManager.loadMP3File(NetworkingManager.DOWNLOAD_AMAZON_SONG, this, urlDest, filename, this, mSelectedID-1, mSchoolPosition, mSongNames);
	    	}
		}
		else if(viewText.equals(getResources().getText(R.string.set))){
			// Tablets do not set ringtones here; the label just changes to the owned text.
			if(StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.songOwned));
			else {
				if(mSelectedID != -1){
					// A media store URI saved earlier for this song is used directly, which skips
					// the file check and insert below.
					Uri schoolUri = StaticData.getInstance().getSongUri(mSchoolPosition, mSelectedID-1);
					if(schoolUri != null) {
						RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, schoolUri);
						Toast.makeText(this, "Your ringtone has been set to this song!", Toast.LENGTH_LONG).show(); 
                		return;
					}
                	// Gets the actual folder that our ringtones are in
                	final File file;
					String id = mFilePath.replace(" ", "") + String.valueOf(mSelectedID)+".mp3";
		        	// determine if SD card is mounted then use it else use in-memory
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		        		file = new File(Environment.getExternalStorageDirectory()+"/collegesongs/", id);
		        	}else {
		        		file = new File(getFilesDir(), id);
		        	}
		        	// If the file was removed outside the app, the label goes back to download so
		        	// the next click fetches it again.
		        	if(!file.exists()){
		                Log.d("SongActivity", "File doesn't exists.");
                        // LOL, no more file on our th' sdcard hombre
                        ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
                        Toast.makeText(this, "Could not find the song, please download it again.", Toast.LENGTH_LONG).show();
		        	}
		        	else if(mMediaPlayer != null){ 
		        		// The duration is read from whatever player is currently held; this branch
		        		// runs only when one exists.
		        		int duration = mMediaPlayer.getDuration();
	    	    		ContentValues values = setupContent(file, duration);

	    	    		Log.e("Test", "Start");
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
	    	    		Uri newUri = getContentResolver().insert(uri, values);
	    	    		// If insert returns null, the media store entry is looked up instead by
	    	    		// ringtone title. The song name, "BlueHills2" or "BlueHills2.mp3" all
	    	    		// count as a match, and the first match wins.
	    	    		if(newUri == null){
    	                	Uri ringtoneURI = null;
	    	    			RingtoneManager manager = new RingtoneManager(this);
	    	    			String defaultName = mFilePath.replace(" ", "") + String.valueOf(mSelectedID);
	    	    			String defaultName2 = defaultName + ".mp3";
	    	                int numTones = manager.getCursor().getCount();
	    	                for(int i = 0; i < numTones; i++) {
	    	                	Ringtone ring = manager.getRingtone(i);
	    	                	if(ring != null){
	    	                		String name = ring.getTitle(this);
	    	                		if(name.equals(mSongNames[mSelectedID-1]) || name.equals(defaultName) || name.equals(defaultName2)){
	    	                			ringtoneURI = manager.getRingtoneUri(i);
	    	                			break;
	    	                		}
	    	                	}
	    	                }
	    	                // If nothing matched, ringtoneURI stays null and is still saved and
	    	                // passed to setActualDefaultRingtoneUri.
	    	                if(ringtoneURI == null){
                				Log.e("Ringtone", "Couldnt find the ringtone, now what?");
	    	                }
	    	    			StaticData.getInstance().setSongUri(mSchoolPosition, mSelectedID-1, ringtoneURI);	
		    	    		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringtoneURI);
	    	    			Toast.makeText(this, "Your ringtone has been set to this song!", Toast.LENGTH_LONG).show(); 
	    	    			return;
	    	    		}
	    	    		Log.d("Ringtone", "newUri - " + newUri.toString());
	    	    		StaticData.getInstance().setSongUri(mSchoolPosition, mSelectedID-1, newUri);	
		    	    	RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
		    	    	Toast.makeText(this, "Your ringtone has been set to this song!", Toast.LENGTH_LONG).show(); 
					}
	        		else {
	        			// Create a progress dialog display when loading the file to be played
	    		    	mDialog = ProgressDialog.show(SongActivity.this, getString(R.string.app_name),"Loading, please wait.", true, false);
	    		    	mDialog.show();
	    				String filename = mFilePath.replace(" ", "") + String.valueOf(mSelectedID)+".mp3";
	    				String urlDest = "http://songs.example/collegefightsongs2/res/" + mFilePath.replace(" ", "") + "/common/" + mSelectedID + ".mp3";
	    				// With no player to read a duration from, the song is downloaded again
	    				// with DOWNLOAD_RINGTONE_SET. onSuccess then registers it and sets the
	    				// ringtone, and dismisses the dialog shown just above.
	    				NetworkingManager.loadMP3File(NetworkingManager.DOWNLOAD_RINGTONE_SET, this, urlDest, filename, this, mSelectedID-1, mSchoolPosition, mSongNames);
					}    				
				}
			}
		}
    }
    
    private void useTapjoyPointButtonLogic() {
    	// Send tapjoy redeem event
    	Tracker t = ((AllInOneApplication) getApplication()).getTracker();
    	// The redeem press is logged before the balance check, so it is recorded whether or not
    	// the spend goes ahead.
    	t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY)
			 	.setAction(AllInOneApplication.GA_REDEEM_POINTS_ACTION)
			 	.setLabel("redeem_points")
			 	.set(AllInOneApplication.GA_TAPJOY_POINTS_AVAILABLE_KEY,"" + AllInOneActivity.tapjoyPoints)
			 	.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
			 	.build());
    	// tapjoyPoints is the cached balance held on AllInOneActivity. The spend is attempted only
    	// when it reaches StaticData.TAPJOY_POINTS_TO_REDEEM.
    	if (AllInOneActivity.tapjoyPoints >= StaticData.TAPJOY_POINTS_TO_REDEEM) {
    		mDialog = ProgressDialog.show(SongActivity.this, getString(R.string.app_name),"Loading, please wait.", true, false);
            mDialog.show();
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(StaticData.TAPJOY_POINTS_TO_REDEEM, new TapjoySpendPointsNotifier() {
    			@Override
    			public void getSpendPointsResponseFailed(String arg0) {
    				// This failure callback dismisses the dialog but leaves mDialog set; only the
    				// toast is posted to the UI thread.
    				if(mDialog != null) mDialog.dismiss(); //Loading Dialog
    				runOnUiThread(new Runnable() {
			            public void run() {
			            	Toast.makeText(SongActivity.this, getResources().getText(R.string.tapjoy_redeem_points_failure), Toast.LENGTH_LONG).show();
			            }
			        });
    			}

    			@Override
    			public void getSpendPointsResponse(String arg0, int arg1) {
    				// The success work runs on the UI thread. It refreshes the balance, marks and
    				// saves the purchase, relabels the button and downloads all songs. onSuccess's
    				// DOWNLOAD_ALL_SONGS_FREE branch then saves again and closes any dialog.
    				runOnUiThread(new Runnable() {
			            public void run() {
				            if(mDialog != null) mDialog.dismiss(); // Loading Dialog
				            ((AllInOneActivity)AllInOneActivity.mAct).updateTapjoyPoints();
			
			    			StaticData.getInstance().boughtSchool(mSchoolPosition);
			    			StaticData.getInstance().saveData();
			    			
			    			findViewById(R.id.use_points_button).setVisibility(View.GONE);
	
			    			if(checkIfDownloaded()){
		        				if (StaticData.isTablet(SongActivity.this)) findViewById(R.id.buy_button).setVisibility(View.GONE);
		        				else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
			        		}
			    			else {
        						((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
			    			}
        					NetworkingManager.loadMP3sForSchool(NetworkingManager.DOWNLOAD_ALL_SONGS_FREE, true, SongActivity.this, mFilePath, mSchoolPosition, mSongNames, SongActivity.this);
			    				
			    			if(mMediaPlayer != null){
			    				mMediaPlayer.release();
			    				mMediaPlayer = null;
			    			}
			            }
			        });
    			}
    	          
    		});
    		
    	}
    	else {
    		// The message gets the current balance and the shortfall. With a threshold of 200 and
    		// 150 points, the arguments are "150" and "50".
    		String message = String.format(getResources().getString(R.string.tapjoy_use_points_not_enough_points_failure), "" + AllInOneActivity.tapjoyPoints, "" + (StaticData.TAPJOY_POINTS_TO_REDEEM - AllInOneActivity.tapjoyPoints));
    		AlertDialog.Builder newDialog = new AlertDialog.Builder(this);
			newDialog.setMessage(message);
			// Sends the user to the offer wall, tagged with why it opened.
			newDialog.setPositiveButton(getResources().getString(R.string.tapjoy_not_enough_points_get_more_button), new DialogInterface.OnClickListener() {
    		    @Override
    		    public void onClick(DialogInterface arg0, int arg1) {
    		    	arg0.dismiss();
    		    	// User wants to get points to redeem
    		    	((AllInOneActivity)AllInOneActivity.mAct).showOfferwall("redeem_failed_not_enough_points");
    		    }
    		});
			newDialog.setNegativeButton(getResources().getString(R.string.tapjoy_not_enough_points_later_button), new DialogInterface.OnClickListener() {
    		    @Override
    		    public void onClick(DialogInterface arg0, int arg1) {
    		    	arg0.dismiss();
    		    	Tracker t = ((AllInOneApplication) getApplication()).getTracker();
    				t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY)
    						.setAction(AllInOneApplication.GA_REDEEM_DECLINE_OFFERWALL)
    						.setLabel("later")
    						.set(AllInOneApplication.GA_TAPJOY_POINTS_AVAILABLE_KEY,"" + AllInOneActivity.tapjoyPoints)
    						.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)
    						.build());
    				
    		    }
    		});

			AlertDialog dialog = newDialog.create();
			dialog.show();
    	}		
    }
    
    /**
     * Completes a purchase reported from outside this class. It marks the school bought, relabels
     * the button for the selected song, drops any preview, and then downloads every song.
     */
    public void notifyItemPurchased() {
    	StaticData.getInstance().boughtSchool(mSchoolPosition);
		findViewById(R.id.use_points_button).setVisibility(View.GONE);

    	if(!checkIfDownloaded()){
			// Not downloaded gives the download label (downloadSong on tablets). Downloaded hides
			// the button on tablets and offers set on phones.
			if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
			else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.downloadSong));
		}
		else {
			if (StaticData.isTablet(this)) findViewById(R.id.buy_button).setVisibility(View.GONE);
			else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
        }
		
		if(mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(playingIndex > -1){
			playingIndex = -1;
			updatePlayButton();
		}
		// No dialog is shown here. The DOWNLOAD_ALL_SONGS_BILLING result in onSuccess or onFailure
		// dismisses one if it exists.
		NetworkingManager.loadMP3sForSchool(NetworkingManager.DOWNLOAD_ALL_SONGS_BILLING, false, this, mFilePath, mSchoolPosition, mSongNames, this);
    }
   
    public void onPlayPauseClick(int pos){
    	// pos is the 0-based row, so the file number is pos+1: row 1 of "Blue Hills" is
    	// BlueHills2.mp3.
    	String filename = mFilePath.replace(" ", "") + String.valueOf(pos+1)+".mp3";
    	// Whatever is playing is stopped first, and the recorded downloaded file is deleted.
    	// Previews therefore do not pile up, but this also deletes any download whose path
    	// onSuccess left recorded.
    	if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
    	    mMediaPlayer.stop();
    	    mMediaPlayer.release();
    	    mMediaPlayer = null;
    	    if(mPreviousFullPath != null){
    			File file = new File(mPreviousFullPath);
    			if(file.exists()) {
    				file.delete();
                }
            }

        }
    	// if you click on the currently playing song you effectively "stop" the player
    	if(pos == playingIndex)
    	{
    		playingIndex = -1;
    		// updatePlayButton posts the cleared index to the adapter so the row's play state
    		// resets.
    		updatePlayButton();
    	}
    	else{
    		// otherwise you click on the button and change your selected song
	    	onClick(pos);
	    	// Unbought schools can preview only while free plays remain. A play is used up only
	    	// when playback is actually attempted.
	    	if(!StaticData.getInstance().hasBoughtSchool(mSchoolPosition) && !StaticData.freePlaysLeft()){
	    		Toast.makeText(this, getString(R.string.no_more_free_plays), Toast.LENGTH_LONG).show();
	    	}
	    	else {
	    		if(!StaticData.getInstance().hasBoughtSchool(mSchoolPosition)){
	    			StaticData.useFreePlay();
	    		}
	    		playingIndex = pos;
				final File file;

	    		// determine if SD card is mounted then use it else use in-memory
	    		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    			file = new File(Environment.getExternalStorageDirectory()+"/collegesongs/", filename);
	    		}else {
	    			file = new File(getFilesDir(), filename);
	    		}
	    		mPreviousFullPath = null;
	    		// An unbought school always streams the song into a file with
	    		// DOWNLOAD_RINGTONE_PLAY. onSuccess records that file and deletes it when the
	    		// preview ends.
	    		if(!StaticData.getInstance().hasBoughtSchool(mSchoolPosition)){
	    			// This code will be called if the player has not bought the songs for this school
            		mDialog = ProgressDialog.show(SongActivity.this, getString(R.string.app_name),"Loading, please wait.", true, false);
    				// playingIndex+1 equals pos+1 here, and mSelectedID-1 in the next call equals
    				// pos because onClick just set mSelectedID.
    				String urlDest = "http://songs.example/collegefightsongs2/res/" + mFilePath.replace(" ", "") + "/common/" + (playingIndex+1) + ".mp3";
    				NetworkingManager.loadMP3File(NetworkingManager.DOWNLOAD_RINGTONE_PLAY, this, urlDest, filename, this, mSelectedID-1, mSchoolPosition, mSongNames);
	    		}
	    		else if(file != null && !file.exists() ){
	    			// Download the song if it hasn't been downloaded yet otherwise we can just play the local file
		        	mDialog = ProgressDialog.show(SongActivity.this, getString(R.string.app_name),"Loading, please wait.", true, false);
					String urlDest = "http://songs.example/collegefightsongs2/res/" + mFilePath.replace(" ", "") + "/common/" + (playingIndex+1) + ".mp3";
		
					// A bought song that is missing locally is downloaded with
					// DOWNLOAD_BOUGHT_RINGTONE_PLAY. onSuccess keeps the file and plays it, and on
					// phones also registers it in the media store.
					NetworkingManager.loadMP3File(NetworkingManager.DOWNLOAD_BOUGHT_RINGTONE_PLAY, this, urlDest, filename, this, mSelectedID-1, mSchoolPosition, mSongNames);
		        }
		        else if(file != null && file.exists()){ 
					// A bought song already on disk plays directly with no download. The path
					// stays cleared so stopping playback does not delete the owned file.
					Uri fileUri = Uri.fromFile(file);
					mPreviousFullPath = null;
	    			// the player may already have been created
			        if(mMediaPlayer != null){
			        	mMediaPlayer.stop();
			        	mMediaPlayer.release();
			        	mMediaPlayer = null;
			        }
			        // MediaPlayer.create returns null if the file cannot be opened, in which case
			        // nothing plays and no listen event is sent.
			        mMediaPlayer = MediaPlayer.create(this, fileUri);
			        if(mMediaPlayer != null) {
				        updatePlayButton();
						mMediaPlayer.start();
			        	// On completion the row is reset and the player released. The field is
			        	// nulled so later code does not touch a released player.
			        	mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			        		public void onCompletion(MediaPlayer mp) {
			    				if(playingIndex > -1){
			    					playingIndex = -1;
			    					updatePlayButton();
			    				}        			            	
			    				Log.d("Media Player", "Song finished, releasing player.");
			    	        	if(mMediaPlayer != null) {
			    		        	mMediaPlayer.release();
			    		        	mMediaPlayer = null;
			    	        	}     		
							}
			        	});
			        	
			    	   	Tracker t = ((AllInOneApplication) getApplication()).getTracker();
		    			t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY)
		    					.setAction(AllInOneApplication.GA_LISTEN_ACTION)
		    					.setLabel(mSongNames[pos])
		    					.set(AllInOneApplication.GA_SONG_NAME_KEY, mSongNames[pos])
		    					.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
		    					.build());
			        }
	    		}
	    	}
    	}
    	
    }
    
    public void onClick(int pos){
    	// Lyrics are HTML with "<br>" line breaks built by loadLyrics. Scrolling to the top stops
    	// a new song from opening at the previous song's scroll offset.
    	mLyricsView.setText(Html.fromHtml(mSongLyrics[pos]));
        mLyricsView.scrollTo(0, 0);
        findViewById(R.id.lyricsTextLayout).setVisibility(View.VISIBLE);
        mLyricsView.setVisibility(View.VISIBLE);
    	findViewById(R.id.buy_button).setVisibility(View.VISIBLE);
    	
    	final File file;
    	String filename = mFilePath.replace(" ", "") + String.valueOf(pos+1)+".mp3";
    	// Sets the 1-based selection that buyButtonLogic, checkIfDownloaded and setupContent all
    	// read.
    	mSelectedID = pos+1;
    	mListAdapter.nowSelected = pos;
	    mListAdapter.notifyDataSetChanged();

    	// determine if SD card is mounted then use it else use in-memory
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		file = new File(Environment.getExternalStorageDirectory()+"/collegesongs/", filename);
    	}else {
    		file = new File(getFilesDir(), filename);
    	}
    	
    	mPreviousFullPath = null;
    	
    	if(!StaticData.getInstance().hasBoughtSchool(mSchoolPosition))
    	{
    		Log.i("SongActivity", "Song has not been purchased");
    		// For an unbought school the label is left alone while a loading dialog is up, so a
    		// download in progress keeps its label.
    		if(mDialog == null){
				if(StaticData.usedFreeToken()){
					// The points button is shown again only here, for an unbought school whose
					// free token is already spent.
					findViewById(R.id.use_points_button).setVisibility(View.VISIBLE);
        			Log.i("SongActivity", "Setting text to buy");
    				if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.buy));
    				else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.buySong));

				} else {
					findViewById(R.id.use_points_button).setVisibility(View.GONE);
        			Log.i("SongActivity", "Setting text to get");
					if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.get));
					else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.getSong));
				}
    		}
    	}
        else if(file != null && !file.exists() ){
			findViewById(R.id.use_points_button).setVisibility(View.GONE);
			Log.i("SongActivity", "Song has been purchased but not downloaded");
			if (!StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
			else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.downloadSong));
        }
        else if(file != null && file.exists()){ 
        	findViewById(R.id.use_points_button).setVisibility(View.GONE);
        	Log.i("SongActivity", "Song has been purchased and downloaded");
        	if (StaticData.isTablet(this)) ((TextView)findViewById(R.id.buy_button)).setText(R.string.songOwned);
        	else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
        }
    }
    
    private String[] loadLyrics(String schoolFolder, int numSongs)
    {
    	// Reads each assets file <folder>/lyricsN.txt one byte at a time. The flags walk through
    	// three phases: the title, one discarded byte, then the lyrics.
    	boolean name = true;
    	boolean throwAway = true;
    	int ch;
    	String[] songNames = new String[numSongs];
    	for(int i = 0; i < numSongs; i++){
    		name = true;
    		throwAway = true;		
    		songNames[i] = "";
    		mSongLyrics[i] = "";
	    	try{
	    		String file = schoolFolder.replace(" ", "") + "/lyrics" + (i+1) + ".txt";
	    		InputStream stream = getAssets().open(file);
				while((ch = stream.read()) != -1)
				{
					// Bytes before the first CR (13) form the title, and that CR ends it. The next
					// byte is discarded, then LF (10) becomes "<br>" and every other byte is
					// appended. "Fight On\r\nLine1\r\nLine2" gives the name "Fight On" and the
					// lyrics "Line1\r<br>Line2".
					if(name && ch != 13) songNames[i] += (char)ch;
					else if(name) name = false;
					else if(throwAway) throwAway = false;
					else if(ch == 10) mSongLyrics[i] += "<br>";
					else mSongLyrics[i] += (char)ch;
				}
				stream.close();
			} catch (Exception e) {
				// A missing or unreadable asset is logged, and that song keeps the empty name and
				// lyrics set above.
				e.printStackTrace();
			} 
    		    		
    	}
		return songNames;
    }
    
    /**
     * Builds the media store row for the selected song, so mSelectedID must be at least 1 for the
     * name lookup at mSelectedID-1.
     */
    private ContentValues setupContent(File file, int duration){
    	String[] collegeNameList = getResources().getStringArray(R.array.collegeNames);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, mSongNames[mSelectedID-1]);
		values.put(MediaStore.MediaColumns.TITLE, mSongNames[mSelectedID-1]);
		// The artist is the school name from the same index as the title bar.
		values.put(MediaStore.Audio.Media.ARTIST,  collegeNameList[mSchoolPosition]);
		values.put(MediaStore.Audio.Media.ALBUM, "College Fight Songs");
		// The absolute file path is stored, which RINGTONE_SET later uses to find and delete an
		// older row for the same file.
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		// Marked as a ringtone only, so it is listed among ringtones and not among notification or
		// alarm sounds.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);		 
		return values;
    }
    
    /**
     * Uses the same path rules as everywhere else with the current mSelectedID; with -1 it checks
     * a name that never exists and returns false.
     */
    private boolean checkIfDownloaded(){
    	File file;
    	String id = mFilePath.replace(" ", "") + String.valueOf(mSelectedID)+".mp3";
    	// determine if SD card is mounted then use it else use in-memory
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		file = new File(Environment.getExternalStorageDirectory()+"/collegesongs/", id);
    	}else {
    		file = new File(getFilesDir(), id);
    	}
    	return file.exists();
    }
    
    public void onSuccess(int requestType, File file){
		// Every successful download is first recorded as the file to delete later. Branches that
		// keep their file clear the path again.
		if(file != null)
			mPreviousFullPath = file.getPath();
		
    	switch(requestType) {
			// Preview for an unbought school. The downloaded file is played and, on completion,
			// deleted through the recorded path.
			case NetworkingManager.DOWNLOAD_RINGTONE_PLAY: {
				// Preview of a song from a school that has not been bought
				final Uri newUri = Uri.fromFile(file);
				Log.d("Loading", "Finished Loading, uri - " + newUri.getPath());
			    if(mMediaPlayer != null){
			    	mMediaPlayer.stop();
		        	mMediaPlayer.release();
		        	mMediaPlayer = null;
		        }
		        mMediaPlayer = MediaPlayer.create(this, newUri);
		        if(mMediaPlayer != null) { 
			        updatePlayButton();
					mMediaPlayer.start();
		        	mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
		        		public void onCompletion(MediaPlayer mp) {
		    				Log.d("Media Player", "Song finished, releasing player.");
		    				if(mMediaPlayer != null) {
		    		        	mMediaPlayer.release();
		    		        	mMediaPlayer = null;
		    				}
							// Deleting on completion keeps unbought songs from staying on disk
							// after the preview.
							if(mPreviousFullPath != null){
								File file = new File(mPreviousFullPath);
								if(file.exists()) 
									file.delete();
							}
							if(playingIndex > -1){
								playingIndex = -1;
								updatePlayButton();
							}
						}
		        	});

		        }
		        Log.d("Loading", "Dismissing dialog");
				if(mDialog != null) mDialog.dismiss();
				mDialog = null; //Loading Dialog
				break;
			}
	    	// The path is cleared so this bought song's file is kept after playback.
	    	case NetworkingManager.DOWNLOAD_BOUGHT_RINGTONE_PLAY: {
	    		// Bought song that had to be downloaded before playing
		        mPreviousFullPath = null;
				Uri fileUri = Uri.fromFile(file);
				if(mMediaPlayer != null){
					mMediaPlayer.stop();
		        	mMediaPlayer.release();
		        	mMediaPlayer = null;
		        }
		        mMediaPlayer = MediaPlayer.create(this, fileUri);
		        if(mMediaPlayer != null) {
		        	// Phones register the file in the media store using the new player's duration,
		        	// so set can reuse the saved URI without another insert.
		        	if (!StaticData.isTablet(this)) {
			        	ContentValues values = setupContent(file, mMediaPlayer.getDuration());
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
			    		Uri newUri = getContentResolver().insert(uri, values);
			    		StaticData.getInstance().setSongUri(mSchoolPosition, mSelectedID-1, newUri);
		        	}
			        updatePlayButton();
					mMediaPlayer.start();
		        	mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
		        		public void onCompletion(MediaPlayer mp) {
		        			if(playingIndex > -1){
		        				playingIndex = -1;
		        				updatePlayButton();
	        				}
		    				Log.d("Media Player", "Song finished, releasing player.");
		    				if(mMediaPlayer != null)
		    					mMediaPlayer.release();
			        		mMediaPlayer = null;
						}
		        	});
		        }
	    		break;
	    	}
	    	// Reply to the download label. The button switches to set (hidden on tablets) and the
	    	// new file plays.
	    	case NetworkingManager.DOWNLOAD_SONG: {
	    		// Download button: download succeeded, preview the new tone
    			runOnUiThread(new Runnable() {
    	            public void run() {
    	            	if (!StaticData.isTablet(SongActivity.this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
    	            	else findViewById(R.id.buy_button).setVisibility(View.GONE);
    	            	Toast.makeText(SongActivity.this, "Download was successful!", Toast.LENGTH_LONG).show(); 
    	            }
    	        });
    			
    			mPreviousFullPath = null;
    			// A null file means nothing to play, so only the dialog is cleared.
    			if(file == null) {
    				if(mDialog != null){
    					mDialog.dismiss(); //Loading Dialog
    					mDialog = null; 
    				}
    				break;
    			}
    			Uri fileUri = Uri.fromFile(file);
    	        if(mMediaPlayer != null){
    	        	mMediaPlayer.stop();
    	        	mMediaPlayer.release();
    	        	mMediaPlayer = null;
    	        }
    	        
    	        mMediaPlayer = MediaPlayer.create(this, fileUri);
    	        if(mMediaPlayer != null) 
    	        {
    		        updatePlayButton();
    				mMediaPlayer.start();
    	        	mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
    	        		public void onCompletion(MediaPlayer mp) {
    	    				if(playingIndex > -1){
    	    					playingIndex = -1;
    	    					updatePlayButton();
    	    				}
    	    				Log.d("Media Player", "Song finished, releasing player.");
    	    				if(mMediaPlayer != null) {
    	    		        	mMediaPlayer.release();
    	    		        	mMediaPlayer = null;
    	    				}
    					}
    	        	});
    	        }
	    		break;
	    	}
	    	case NetworkingManager.DOWNLOAD_AMAZON_SONG: {
	    		// Download-song button: register the downloaded song in the media store
				int duration = 0;
	    		// Duration comes from an existing player, which is then released. Otherwise a
	    		// temporary player reads it, as in buyButtonLogic.
	    		if(mMediaPlayer != null){ 
	    			duration = mMediaPlayer.getDuration();
	    	        mMediaPlayer.stop();
	    	        mMediaPlayer.release();
	    	        mMediaPlayer = null;
	    	    }
	    		else {
					Uri fileUri = Uri.fromFile(file);
	    			mMediaPlayer = MediaPlayer.create(this, fileUri);
	    			if(mMediaPlayer != null) {
		    			duration = mMediaPlayer.getDuration();
		    	        mMediaPlayer.stop();
		    	        mMediaPlayer.release();
		    	        mMediaPlayer = null;
	    			}
	    		}
	    		Log.i("SongActivity", "Setting values for song:" + mSelectedID);
	    		// Registers the file as a ringtone and saves its URI for this song, ready for a
	    		// later set.
	    		ContentValues values = setupContent(file, duration);
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
	    		Uri newUri = getContentResolver().insert(uri, values);
	    		StaticData.getInstance().setSongUri(mSchoolPosition, mSelectedID-1, newUri);
	    		
	    		runOnUiThread(new Runnable() {
	                public void run() {
	                    Toast.makeText(SongActivity.this, "Your song has been downloaded!", Toast.LENGTH_LONG).show(); 
	                    if (!StaticData.isTablet(SongActivity.this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
	            		else findViewById(R.id.buy_button).setVisibility(View.GONE);
	                }
	            });			    		
				break;
	    	}
	    	// Reply to set when no player could give a duration. The file is registered and made
	    	// the default ringtone here.
	    	case NetworkingManager.DOWNLOAD_RINGTONE_SET: {
	    		// Set as ringtone after the song was downloaded
	    		if(file == null) {
	    			if(mDialog != null){
	    				mDialog.dismiss();
	    				mDialog = null; //Loading Dialog
    				}
    				break;
    			}

				Uri fileUri = Uri.fromFile(file);
	    		int duration = 0;
				mMediaPlayer = MediaPlayer.create(this, fileUri);
				if(mMediaPlayer != null) {
	    			duration = mMediaPlayer.getDuration();
	    	        mMediaPlayer.stop();
	    	        mMediaPlayer.release();
	    	        mMediaPlayer = null;
    			}
	    		ContentValues values = setupContent(file, duration);
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				// Any older media store row pointing at the same file path is removed first, so
				// the insert adds one fresh entry.
				getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
	    		final Uri newUri = getContentResolver().insert(uri, values);
	    		// If the insert still fails, ringtones are searched by title, the same way as in
	    		// buyButtonLogic's set branch.
	    		if(newUri == null){
		        		Uri ringtoneURI = null;
		        		RingtoneManager manager = new RingtoneManager(this);
		        		String name;
		                int numTones = manager.getCursor().getCount();
		    			String defaultName = mFilePath.replace(" ", "") + String.valueOf(mSelectedID);
		    			String defaultName2 = defaultName + ".mp3";
		                for(int i = 0; i < numTones; i++) {
		                	Ringtone ring = manager.getRingtone(i);
		                	if(ring != null){
		                		name = ring.getTitle(this);
		                		if((name!= null && name.equals(mSongNames[mSelectedID-1])) || name.equals(defaultName) || name.equals(defaultName2)){
		                			ringtoneURI = manager.getRingtoneUri(i);
		                			break;
		                		}
		                	}
		                }
		                if(ringtoneURI == null){
               				Log.e("Ringtone", "Couldnt find the ringtone, now what?");
		                }
		                // The lambda needs an effectively final copy of the found URI.
		                final Uri foundRingtoneURI = ringtoneURI;
				    	runOnUiThread(new Runnable() {
				            public void run() {
		    	    			StaticData.getInstance().setSongUri(mSchoolPosition, mSelectedID-1, foundRingtoneURI);
					    		RingtoneManager.setActualDefaultRingtoneUri(SongActivity.this, RingtoneManager.TYPE_RINGTONE, foundRingtoneURI);
                				Toast.makeText(SongActivity.this, "Your ringtone has been set to this song!", Toast.LENGTH_LONG).show(); 
                				
                				Tracker t = ((AllInOneApplication) getApplication()).getTracker();
            					t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY)
            							.setAction(AllInOneApplication.GA_SET_AS_RINGTONE_ACTION)
            							.setLabel(mSongNames[mSelectedID-1])
            							.set(AllInOneApplication.GA_SONG_NAME_KEY, mSongNames[mSelectedID-1])
            							.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
            							.build());

				            }
				        });	
	    		}
	    		else{
			    	runOnUiThread(new Runnable() {
			            public void run() {
			            	Log.d("Ringtone", "newUri - " + newUri.toString());
			    			StaticData.getInstance().setSongUri(mSchoolPosition, mSelectedID-1, newUri);	
				    		RingtoneManager.setActualDefaultRingtoneUri(SongActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
			    			Toast.makeText(SongActivity.this, "Your ringtone has been set to this song!", Toast.LENGTH_LONG).show(); 
			    			
			    			Tracker t = ((AllInOneApplication) getApplication()).getTracker();
	    					t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_BUTTON_PRESS_CATEGORY)
	    							.setAction(AllInOneApplication.GA_SET_AS_RINGTONE_ACTION)
	    							.setLabel(mSongNames[mSelectedID-1])
	    							.set(AllInOneApplication.GA_SONG_NAME_KEY, mSongNames[mSelectedID-1])
	    							.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
	    							.build());

			            }
			        });			    		
	    		}
				break;
	    	}
	    	case NetworkingManager.DOWNLOAD_ALL_SONGS_FREE:
	    		// All songs loaded after using the free credit or Tapjoy points
			    StaticData.getInstance().saveData();
			    if(mDialog != null) mDialog.dismiss();
				break;
	    	case NetworkingManager.DOWNLOAD_ALL_SONGS_BILLING:
	    		// All songs loaded after an in-app purchase
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				if(mDialog != null){
	    					mDialog.dismiss();
	    					mDialog = null;
	    				}
	    			}
	    		});
				break;
			}
    	// Runs after every branch, so any dialog still referenced is closed when a download
    	// succeeds.
    	if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
    	}
    }

	public void onFailure(int requestType) {
		
		switch(requestType) {
	    	// There is no break here, so this case clears the recorded path and then shows the
	    	// same error toast as the single-song cases.
	    	case NetworkingManager.DOWNLOAD_BOUGHT_RINGTONE_PLAY:
    			mPreviousFullPath = null;
    		case NetworkingManager.DOWNLOAD_SONG:
    		case NetworkingManager.DOWNLOAD_AMAZON_SONG:
    		case NetworkingManager.DOWNLOAD_RINGTONE_PLAY:
		        runOnUiThread(new Runnable() {
		            public void run() { 
		    			Toast.makeText(SongActivity.this, "Error downloading the song, try again later.", Toast.LENGTH_LONG).show(); 
		            }
		        });
		    	break;
	    	// A failed all-songs download closes the dialog and warns that some songs are missing;
	    	// the school stays marked bought.
	    	case NetworkingManager.DOWNLOAD_ALL_SONGS_BILLING:
	    	case NetworkingManager.DOWNLOAD_ALL_SONGS_FREE:
	            runOnUiThread(new Runnable() {
	                public void run() { 
	                	if(mDialog != null){
	                		mDialog.dismiss();
	                		mDialog = null;
	                	}
	        			Toast.makeText(SongActivity.this, "One or more of the songs could not be downloaded.", Toast.LENGTH_LONG).show(); 
	                }
	            });
	        	break;
    	}
	    // Closes any remaining dialog for request types not handled above.
	    if(mDialog != null){
			mDialog.dismiss();
			mDialog = null; 
			}
	}

	/**
	 * Adapter changes must happen on the UI thread, and this is also called from completion
	 * listeners and download callbacks.
	 */
	private void updatePlayButton(){
	    runOnUiThread(new Runnable() {
            public void run() {
		        mListAdapter.nowPlaying = playingIndex;
        	    mListAdapter.notifyDataSetChanged();
            }
        });

	}
	/**
	 * Receives the result of the Google purchase flow started in buyButtonLogic.
	 */
	private class SongBillingHandler implements IabHelper.OnIabPurchaseFinishedListener {
		
		public SongBillingHandler() { }
		
		/**
		 * On success it marks the school bought, relabels the button, drops the preview and starts
		 * the all-songs download. The earlier dialog is then swapped for a "Downloading songs" one
		 * that the download result dismisses.
		 */
		private void handlePurchase(IabResult result, Purchase info) 
			{
				Log.d("Song Handler", "onPurchaseStateChanged");
				if(result.isSuccess()){
					findViewById(R.id.use_points_button).setVisibility(View.GONE);

					StaticData.getInstance().boughtSchool(mSchoolPosition);
					if(!checkIfDownloaded()){
			    		if (!StaticData.isTablet(SongActivity.this)) ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
			    		else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.downloadSong));
			    	}
			    	else {
			    		if (StaticData.isTablet(SongActivity.this)) findViewById(R.id.buy_button).setVisibility(View.GONE);
			    		else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
			        }
			    	
			    	if(mMediaPlayer != null){
				    	mMediaPlayer.release();
				    	mMediaPlayer = null;
			    	}
			    	NetworkingManager.loadMP3sForSchool(NetworkingManager.DOWNLOAD_ALL_SONGS_BILLING, false, SongActivity.this, mFilePath, mSchoolPosition, mSongNames, SongActivity.this);
					if(mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					mDialog = ProgressDialog.show(SongActivity.this, getString(R.string.app_name), "Downloading songs, please wait.", true, false);
					mDialog.show();
				}
			}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if(result.isSuccess()) { // AdWords conversion tracking when an item is purchased
				// The conversion is reported before the purchase is handled.
				AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "1.99", true);
				handlePurchase(result, info);
				Tracker t = ((AllInOneApplication) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_IAP_CATEGORY)
						.setAction(AllInOneApplication.GA_SUCCESS_GOOGLE_IAP)
						.setLabel("purchase_school_success")
						.set(AllInOneApplication.GA_TAPJOY_POINTS_AVAILABLE_KEY,"" + AllInOneActivity.tapjoyPoints)
						.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
						.build());
				// This relabel runs after handlePurchase, so its result is what stays on screen.
				// For a song not yet downloaded it shows the phone download label on tablets too,
				// which buyButtonLogic sends to the single-song download branch.
				findViewById(R.id.use_points_button).setVisibility(View.GONE);

				Log.d("Song Handler", "Successful Purchase");
				StaticData.getInstance().boughtSchool(mSchoolPosition);
				if(checkIfDownloaded()){
			    	 if (StaticData.isTablet(SongActivity.this)) findViewById(R.id.buy_button).setVisibility(View.GONE);
		        	 else ((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.set));
		        }
				else {
			    	((TextView)findViewById(R.id.buy_button)).setText(getResources().getText(R.string.download));
				}
			}
			else if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
				// A cancel is logged and passed to the main activity's cancel event; no toast is
				// shown.
				Tracker t = ((AllInOneApplication) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_IAP_CATEGORY)
						.setAction(AllInOneApplication.GA_CANCEL_GOOGLE_IAP)
						.setLabel("purchase_school_cnacel")
						.set(AllInOneApplication.GA_TAPJOY_POINTS_AVAILABLE_KEY,"" + AllInOneActivity.tapjoyPoints)
						.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
						.build());
				Log.d("Song Handler", "User Cancelled Purchase");
				((AllInOneActivity)AllInOneActivity.mAct).sendInAppPurchaseCanceledEvent(StaticData.TAPJOY_CANCELED_IN_APP_PURCHASE_EVENT_KEY);
			}
			else if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) {
				// An unavailable product only gets a toast, with no analytics event.
				Log.d("Song Handler", "Item Not Available");
				Toast.makeText(SongActivity.this, "Sorry, that item is not Available.", Toast.LENGTH_LONG).show();
			}
			else {
				// Any other response is logged as a failure with the helper's message.
				Tracker t = ((AllInOneApplication) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory(AllInOneApplication.GA_IAP_CATEGORY)
						.setAction(AllInOneApplication.GA_FAIL_GOOGLE_IAP)
						.setLabel("purchase_school_failure")
						.set(AllInOneApplication.GA_TAPJOY_POINTS_AVAILABLE_KEY,"" + AllInOneActivity.tapjoyPoints)
						.set(AllInOneApplication.GA_TEAM_NAME_KEY, mFilePath)        					
						.build());
				Log.d("Song Handler", "Failed Purchase - " + result.getMessage());
				Toast.makeText(SongActivity.this, "Purchase Failed, please try again later.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to the billing helper so it can finish the purchase flow
		// started with request code 0.
		StaticData.getInstance().getIABHelper(null, this).handleActivityResult(requestCode, resultCode, data);
    }
	
	private void setTitleBarColor() {
		try {
    		// Colors the parent of the window's title view. If the window has no such view the
    		// lookup throws, and the catch leaves the title bar as it was.
    		View title = getWindow().findViewById(android.R.id.title);
    		View titleBar = (View)title.getParent();
    		String bgColor = "#" + this.getResources().getStringArray(R.array.collegecolors)[mSchoolPosition];
    		titleBar.setBackgroundColor(Color.parseColor(bgColor));

    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The action bar's up arrow just finishes this screen and returns to the previous one.
	        case android.R.id.home:
	        	finish();
	        	return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}
}
