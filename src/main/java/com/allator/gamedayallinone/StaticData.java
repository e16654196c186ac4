package com.allator.gamedayallinone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.allator.collegeringtones.R;
import com.allator.gamedayallinone.InAppPurchasing.IabHelper;
import com.allator.gamedayallinone.InAppPurchasing.IabResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class StaticData {
	private Context mContext = null;
	private IabHelper mHelper = null;
	public ArrayList<Drawable> mDrawableList;
	public ArrayList<Drawable> mOnDrawableList;
	public String[] schools;
	public String[] mSchoolMascots = null;
	
	public static final int RMR_API_KEY = 300;
	
	public static final String BASE_URL = "http://fightsongs.example/collegefightsongs2/res/";
	public static final String FINISHED_DOWNLOAD = "Finished_Download";
	public static final int TAPJOY_POINTS_TO_REDEEM = 99;
	public static final String TAPJOY_CANCELED_IN_APP_PURCHASE_EVENT_KEY = "abandon_in_app_purchase";
	
	public static final boolean IS_GOOGLE_IAP = true;
	public static boolean IS_AMAZON_IAP = false;
	public static final boolean DEBUG = false;

	public static final int NUM_LOADING_THREADS = 4;
	
	/***********************Instance Stuff************************/
	private static StaticData instance = null;
   
	/**
	 * Used to retrieve instance of StaticData singleton class
	 * */
	public static StaticData getInstance() {
		if (instance == null) {
			instance = new StaticData();
		}
		return instance;
	}

	/**
	 * Sets application context
	 * */
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Initializes IABHelper, the school lists and starts loading the school images
	 * */
	public void init(Context context) {
		// mContext is set before getIABHelper because the helper is constructed from mContext, not
		// from the context argument.
		mContext = context;
		getIABHelper(null, context);
		schools = mContext.getResources().getStringArray(R.array.collegeNames);
		mSchoolMascots = mContext.getResources().getStringArray(R.array.collegeMascots);
		// mSchools is static and built only once, so a later init with a new context keeps the
		// existing purchase flags and URIs.
		if(mSchools == null) {
			mSchools = new SchoolInfo[schools.length];
			for(int i = 0; i < schools.length; i++) {
				mSchools[i] = new SchoolInfo(i);
			}
		}
		loadImages();
	}
	
	public interface IABListener {
		public void onIABReady(IabHelper helper, IabResult result);
	}
	
	/**
	 * Returns null on the first call, which only creates the helper and starts setup; the
	 * listener, if any, gets the helper once setup finishes. Later calls return the existing
	 * helper without calling the listener. The helper is built with mContext, so mContext must be
	 * set before the first call.
	 */
	public IabHelper getIABHelper(final IABListener listener, Context context) {
			if(mHelper == null) {
				mHelper = new IabHelper(mContext, context.getString(R.string.iap_public_key));
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if(listener != null)
							listener.onIABReady(mHelper, result);
					}
				});
				return null;
			} else {
				return mHelper;
			}
		}
	
	/**
	 * Checks if IAB helper is not null and at setup stage
	 * @return true if setup is done, false otherwise
	 * */
	public boolean isIABStarted() {
		boolean result = false;
		if(mHelper != null) {
			try {
				// checkSetupDone throws while setup is still running, so reaching the next line
				// means setup finished.
				mHelper.checkSetupDone("CHECK SETUP");
				result = true;
			} catch(Exception e) { // throws exception if setup isn't done
				e.printStackTrace();
			}
		}
		return result;
	}
	
	// Number of songs per school, in the order of the school list
	public static int [] mSongNumArray = { 
		4,		//Alabama
		3,		//Alabama Championship
		2,		//Arizona
		3,		//Arkansas
		4,		//Auburn
		3,		//Baylor
		2,		//Boise State
		3,		//Boston College
		3,		//California
		3,		//Clemson
		3,		//Duke
		4,		//Florida
		3,		//Florida State
		4,		//Georgia
		3,		//Georgia Tech
		3,		//Illinois
		3,		//Iowa
		3,		//Kansas
		3,		//Kentucky
		3,		//Louisville
		4,		//LSU
		3,		//Maryland
		4,		//Miami
		4,		//Michigan
		2,		//Michigan State
		4,		//Missouri
		3,		//Nebraska
		4,		//North Carolina
		3,		//North Carolina State
		4,		//Notre Dame
		4,		//Ohio State
		3,		//Oklahoma
		3,		//Oklahoma State
		2,		//Oregon
		4,		//Penn State
		3,		//Pittsburgh
		3,		//Purdue
		4,		//South Carolina
		3,		//Syracuse
		4,		//Tennessee
		4,		//Texas
		3,		//Texas A&M
		3,		//USC
		3,		//Virginia
		3,		//Virginia Tech
		3,		//Wake Forest
		3,		//West Virginia
		3 		//Wisconsin
	};									
	
	/**
	 * Maps position in the list of schools to icon resources
	 * */
	public static int [] mIconResource = { 	R.drawable.alabama_icon,
			R.drawable.alabama_championship_icon,
			R.drawable.icon_arizona,
			R.drawable.arkansas_icon,
			R.drawable.auburn_icon,
			R.drawable.icon_baylor,
			R.drawable.boisestate_icon,
			R.drawable.bostoncollege_icon,
			R.drawable.california_icon,
			R.drawable.clemson_icon,
			R.drawable.duke_icon,
			R.drawable.florida_icon,
			R.drawable.floridastate_icon,
			R.drawable.georgia_icon,
			R.drawable.georgiatech_icon,
			R.drawable.illinois_icon,
			R.drawable.iowa_icon,
			R.drawable.kansas_icon,
			R.drawable.kentucky_icon,
			R.drawable.louisville_icon,
			R.drawable.lsu_icon,
			R.drawable.maryland_icon,
			R.drawable.miami_icon,
			R.drawable.michigan_icon,
			R.drawable.michiganstate_icon,
			R.drawable.missouri_icon,
			R.drawable.nebraska_icon,
			R.drawable.northcarolina_icon,
			R.drawable.ncsu_icon,
			R.drawable.notredame_icon,
			R.drawable.ohiostate_icon,
			R.drawable.oklahoma_icon,
			R.drawable.oklahomastate_icon,
			R.drawable.oregon_icon,
			R.drawable.pennstate_icon,
			R.drawable.pittsburgh_icon,
			R.drawable.purdue_icon,
			R.drawable.southcarolina_icon,
			R.drawable.syracuse_icon,
			R.drawable.tennessee_icon,
			R.drawable.texas_icon,
			R.drawable.texasam_icon,
			R.drawable.usc_icon,
			R.drawable.icon_virginia,
			R.drawable.virginiatech_icon,
			R.drawable.wakeforest_icon,
			R.drawable.westvirginia_icon,
			R.drawable.wisconsin_icon
	};
	
	/**
	 * The constructor sizes mRingtoneURI from mSongNumArray[index], so collegeNames must have no
	 * more entries than mSongNumArray (48). mSongNumArray and mIconResource must stay in the same
	 * order as collegeNames.
	 */
	public class SchoolInfo {
		public boolean mPurchased = false;
		public Uri [] mRingtoneURI = null;
			private int mIndex = -1;
			public SchoolInfo(int index) {
				mIndex = index;
				mRingtoneURI = new Uri[mSongNumArray[mIndex]];
			}
			
			/**
			 * Deletes song files from external or internal memory
			 * @param fileBase Beginning portion of file
			 * */
			public void delete(String fileBase) {

				// For each slot with a URI, this removes the content-resolver entry and the file
				// fileBase + (i + 1) + ".mp3", the name the downloads write. For example, base
				// ".../collegesongs/BoiseState" with i = 1 gives ".../collegesongs/BoiseState2.mp3".
				// Slots with a null URI are left alone.
				if (mIndex <= StaticData.mSongNumArray.length){
					for (int i = 0 ; i < mSongNumArray[mIndex] ; i++){
						if (mRingtoneURI[i] != null) {
							mContext.getContentResolver().delete(mRingtoneURI[i], null, null);
							String filePath = fileBase+(i+1)+".mp3";
							File file = new File(filePath);
							if(file.exists())
								file.delete();
						}
					}
				}
			}
	}
	
	private static boolean mSorted = false;
	private static SchoolInfo [] mSchools = null;
	
	private void loadImages() {
				mDrawableList = new ArrayList<Drawable>();
				mOnDrawableList = new ArrayList<Drawable>();
				
				
				String [] schoolList = mContext.getResources().getStringArray(R.array.collegeNames);
				Log.d("School List","list length - "+schoolList.length);
				// Both lists are padded with nulls to the school count so the loader threads can
				// set() by index in any order. A school whose download fails keeps null.
				for(int i = 0; i< schoolList.length; i++){
					mDrawableList.add(null);
					mOnDrawableList.add(null);
				}
				final String resDir = getResDir(mContext);
				// Each of the four threads loads a fixed slice of indices. Each one broadcasts
				// FINISHED_DOWNLOAD when it ends, so receivers get one broadcast per thread, not
				// one in total.
				Thread th = new Thread(new Runnable() {
				    public void run() {
				    	
				    	String [] schoolList = mContext.getResources().getStringArray(R.array.collegeNames);
				    	for(int i = 0; i < 10 ; i++){
				    		
				    		// Names of length 0 or 1 are skipped.
				    		if (schoolList[i].length() > 1){
					    		try {
					    			
					    			// Spaces are removed to form the folder name. For example,
					    			// "Boise State" on a phone gives BASE_URL +
					    			// "BoiseState/320x569/MediumButton1.png". MediumButton1 fills
					    			// mDrawableList and MediumButton2 fills mOnDrawableList. If
					    			// the second download fails, the first list keeps its icon
					    			// while the second stays null.
					    			String newString = schoolList[i].replace(" ", ""); 
									URL newurl = new URL(BASE_URL+newString+resDir+"MediumButton1.png");    
							        InputStream is = newurl.openConnection().getInputStream();
							        Drawable mIcon_val = Drawable.createFromStream(is , "MediumButton1.png");
							        is.close();
							        mDrawableList.set(i,mIcon_val);
							        
							        newurl = new URL(BASE_URL+newString+resDir+"MediumButton2.png");    
							        is = newurl.openConnection().getInputStream();
							        mIcon_val = Drawable.createFromStream(is , "MediumButton2.png");
							        is.close();
							        mOnDrawableList.set(i,mIcon_val);  
							        
							        Log.d("School List","Loaded "+newString);    
					    		} catch (Exception e) {
					    			Log.e("School List","index failed - " + i);
					    		}
				    		}
				        }
				    	Log.d("School List","Thread 1 finished");
				        Intent intent = new Intent();
				        intent.setAction(StaticData.FINISHED_DOWNLOAD);
				        mContext.sendBroadcast(intent);
				    }
				  });
				th.start();
				
				Thread th2 = new Thread(new Runnable() {
				    public void run() {
				    	
				    	String [] schoolList = mContext.getResources().getStringArray(R.array.collegeNames);
				    	for(int i = 10; i < 20 ; i++){
				    		
				    		if (schoolList[i].length() > 1){
					    		try {
					    			
					    			String newString = schoolList[i].replace(" ", ""); 
									URL newurl = new URL(BASE_URL+newString+resDir+"MediumButton1.png");    
							        InputStream is = newurl.openConnection().getInputStream();
							        Drawable mIcon_val = Drawable.createFromStream(is , "MediumButton1.png");
							        is.close();
							        mDrawableList.set(i,mIcon_val);
							        
							        newurl = new URL(BASE_URL+newString+resDir+"MediumButton2.png");    
							        is = newurl.openConnection().getInputStream();
							        mIcon_val = Drawable.createFromStream(is , "MediumButton2.png");
							        is.close();
							        mOnDrawableList.set(i,mIcon_val);
							        
							        Log.d("School List","Loaded "+newString);
					    		} catch (Exception e) {
					    			Log.e("School List","index failed - " + i);
					    		}
				    		}
				        }
				    	Log.d("School List","Thread 2 finished");				        
				        Intent intent = new Intent();
				        intent.setAction(StaticData.FINISHED_DOWNLOAD);
				        mContext.sendBroadcast(intent);
				    }
				  });
				th2.start();
				
				Thread th3 = new Thread(new Runnable() {
				    public void run() {
				    	
				    	String [] schoolList = mContext.getResources().getStringArray(R.array.collegeNames);
				    	for(int i = 20; i < 30 ; i++){
				    		
				    		if (schoolList[i].length() > 1){
					    		try {
					    			
					    			String newString = schoolList[i].replace(" ", ""); 
									URL newurl = new URL(BASE_URL+newString+resDir+"MediumButton1.png");    
							        InputStream is = newurl.openConnection().getInputStream();
							        Drawable mIcon_val = Drawable.createFromStream(is , "MediumButton1.png");
							        is.close();
							        mDrawableList.set(i,mIcon_val);
							        
							        newurl = new URL(BASE_URL+newString+resDir+"MediumButton2.png");    
							        is = newurl.openConnection().getInputStream();
							        mIcon_val = Drawable.createFromStream(is , "MediumButton2.png");
							        is.close();
							        mOnDrawableList.set(i,mIcon_val);
							        
							        Log.d("School List","Loaded "+newString);
					    		} catch (Exception e) {
					    			Log.e("School List","index failed - " + i);
					    		}
				    		}
				        }
				    	Log.d("School List","Thread 3 finished");
				    	
				    	
				        
				        Intent intent = new Intent();
				        intent.setAction(StaticData.FINISHED_DOWNLOAD);
				        mContext.sendBroadcast(intent);
				    }
				  });
				th3.start();
				
				Thread th4 = new Thread(new Runnable() {
				    public void run() {
				    	
				    	String [] schoolList = mContext.getResources().getStringArray(R.array.collegeNames);
				    	for(int i = 30; i < 48 ; i++){
				    		
				    		if (schoolList[i].length() > 1){
					    		try {
					    			
					    			String newString = schoolList[i].replace(" ", ""); 
									URL newurl = new URL(BASE_URL+newString+resDir+"MediumButton1.png");    
							        InputStream is = newurl.openConnection().getInputStream();
							        Drawable mIcon_val = Drawable.createFromStream(is , "MediumButton1.png");
							        is.close();
							        mDrawableList.set(i,mIcon_val);
							        
							        newurl = new URL(BASE_URL+newString+resDir+"MediumButton2.png");    
							        is = newurl.openConnection().getInputStream();
							        mIcon_val = Drawable.createFromStream(is , "MediumButton2.png");
							        is.close();
							        mOnDrawableList.set(i,mIcon_val);
							        
							        Log.d("School List","Loaded "+newString);
					    		} catch (Exception e) {
					    			Log.e("School List","index failed - " + i);
					    		}
				    		}
				        }
				    	Log.d("School List","Thread 4 finished");
				    	
				    	
				        
				        Intent intent = new Intent();
				        intent.setAction(StaticData.FINISHED_DOWNLOAD);
				        mContext.sendBroadcast(intent);
				    }
				  });
				th4.start();
				
				
	}
	
	public void shutdown() {
		// Releases the billing helper, so the next start sets up a new one
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	/**
	 * Retrives default resolution folder to download images based on screen size
	 * @param con The application's context
	 * @return Folder name of the directory where images are downloaded
	 * */
	public static String getResDir(Context con) {
		// Tablets, including Kindle models, fetch images from the 1200x1920 folder; all other
		// devices use 320x569.
		return (isTablet(con)) ? "/1200x1920/" : "/320x569/";
	}

	/**
	 * Returns true if device is a tablet, false otherwise
	 * @param con The application's context
	 * */
	public static boolean isTablet(Context con) {
		// A device counts as a tablet if the isTablet resource is true or its model matches
		// isKindle.
		return con.getResources().getBoolean(R.bool.isTablet) || isKindle();
	}
	
	public static boolean isKindle() {
		return Build.MODEL.toLowerCase().contains("kindle") ||
			   Build.MODEL.equals("KFTT") ||
			   Build.MODEL.equals("KFJWI") ||
			   Build.MODEL.equals("KFJWA");
	}

	int singleSchoolPosition = -1;
	
	/**
	 * Retrieves the single school position
	 * @returns int specifying the position of the single school, -1 if none
	 * */
	public int getSingleSchoolPosition(){
		return singleSchoolPosition;
	}
	
	/**
	 * Marks the school as purchased and resets the free play count
	 * @param schoolPos Int specifying the position of the marked school
	 * */
	public void boughtSchool(int schoolPos) {
		// The free play count goes back to 0 on purchase, so freePlaysLeft is true again
		// afterwards.
		resetFreePlayCount();
		mSchools[schoolPos].mPurchased = true;
		saveData();
	}
	
	/**
	 * Marks the school as not purchased and deletes files pertaining to the school
	 * @param schoolPos Int specifying the position of the marked school
	 * @param basePath Name of the file path to delete from
	 * */
	public void refundedSchool(int schoolPos, String basePath) {
		// The flag is cleared before the files are deleted, and saveData then stores it.
		mSchools[schoolPos].mPurchased = false;
		mSchools[schoolPos].delete(basePath);
		saveData();
	}
	
	public void deleteSchools() {
		
		for(int x = 0; x < mSchools.length; x++){
			if(mSchools[x].mPurchased){
				mSchools[x].mPurchased = false;
				File f;
				// Songs live under "/collegesongs/" on external storage when it is mounted,
				// otherwise in the app's files directory. The school name without spaces is the
				// file base, so delete removes files like "<name>1.mp3".
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					f = new File(Environment.getExternalStorageDirectory()+"/collegesongs/" , schools[x].replace(" ", ""));
				} else {
					f = new File(mContext.getFilesDir() , schools[x].replace(" ", ""));
				}
				mSchools[x].delete(f.getPath());
			}
		}
		saveData();
	}
	
	/**
	 * Determines if a school is purchased
	 * @param school Int specifying the position of the marked school
	 * 
	 * @return True if school is purchased, false otherwise
	 * */
	public boolean hasBoughtSchool(int school) {
		return mSchools[school].mPurchased;
	}
	
	/**
	 * Associates a URI with a song
	 * @param schoolPos Position of the school to associate with the song
	 * @param songPos Position of the song to associate with URI
	 * @param uri Path to the sound file
	 * */
	public void setSongUri(int schoolPos, int songPos, Uri uri) {
		// Saves right after setting the URI, although saveData does not store URIs.
		mSchools[schoolPos].mRingtoneURI[songPos] = uri;
		saveData();
	}
	
	/**
	 * Retrieves a song from the corresponding school's collection of songs
	 * @param schoolPos Position of the school to associate with the song
	 * @param songPos Position of the song to associate with URI
	 * 
	 * @return Uri of sound file identifying the song
	 * */
	public Uri getSongUri(int schoolPos, int songPos) {
		return mSchools[schoolPos].mRingtoneURI[songPos];
	}
	
	////////////
	//DATA STORAGE
	//////////////
	
	private static final String SEEN_FIRST_TIME_ALERT_KEY = "mSeenFirstTimeAlert";
	private static final String PURCHASED_KEY = "purchased";
	public static boolean mFirstRun = true;
	private static boolean mUsedFreeSchool = false;
	private static boolean mSeenFirstTimeAlert = false;
	private static int mFreeSchoolPos = -1;
	
	public void loadData() {
		// The preferences belong to AllInOneActivity.mAct, so that activity must exist before
		// loading. mSchools must already be built by init, because a stored position is used as an
		// index into it.
		SharedPreferences sp = AllInOneActivity.mAct.getPreferences(android.content.Context.MODE_PRIVATE);
		mUsedFreeSchool = sp.getBoolean("token", false);
		mSeenFirstTimeAlert = sp.getBoolean(SEEN_FIRST_TIME_ALERT_KEY, false);
		// -1 means no free school was chosen.
		mFreeSchoolPos = sp.getInt("school", -1); 
		if (mFreeSchoolPos!=-1)
			mSchools[mFreeSchoolPos].mPurchased = true;
		for (int i = 0; i < mSchools.length; i++) {
			if (sp.getBoolean(PURCHASED_KEY + i, false))
				mSchools[i].mPurchased = true;
		}
	}
	
	/**
	 * Writes the free-token flag, the first-time-alert flag, the free school position and each
	 * school's purchase flag.
	 */
	public void saveData() {
		SharedPreferences sp = AllInOneActivity.mAct.getPreferences(android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("token",mUsedFreeSchool);
		e.putBoolean(SEEN_FIRST_TIME_ALERT_KEY, mSeenFirstTimeAlert);
		e.putInt("school",mFreeSchoolPos);
		for (int i = 0; i < mSchools.length; i++) {
			e.putBoolean(PURCHASED_KEY + i, mSchools[i].mPurchased);
		}
		e.commit();
	}
	
	/**
	 * Records that the user has selected a single school
	 * @param position School position
	 * */
	public static void useFreeToken(int position) {
		mUsedFreeSchool = true; 
		mFreeSchoolPos = position;
		instance.saveData();
	}
	
	public static boolean usedFreeToken() {
		return mUsedFreeSchool;
	}
	
	public static void setHasSeenFirstTimeAlert(boolean seen) {
		mSeenFirstTimeAlert = seen;
		instance.saveData();
	}
	
	public static boolean hasSeenFirstTimeAlert() {
		return mSeenFirstTimeAlert;
	}
	
	
	//////////////////
	//FREE PLAYS
	///////////////
	private static final String NUM_FREE_PLAYS_USED_KEY = "two_thumbz_free_plays_used";
	private static final int NUM_FREE_PLAYS = 5;
	
	public static boolean freePlaysLeft() {
		// With NUM_FREE_PLAYS = 5, counts 0 to 4 leave plays; after the fifth useFreePlay the
		// count is 5 and this returns false.
		return AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE).getInt(NUM_FREE_PLAYS_USED_KEY, 0) < NUM_FREE_PLAYS;
	}
	
	public static void useFreePlay() {
		// The count is read and then written in two separate steps.
		int numFreePlays = AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE).getInt(NUM_FREE_PLAYS_USED_KEY, 0);
		setFreePlayCount(numFreePlays + 1);
	}
	
	public static void resetFreePlayCount() { 	setFreePlayCount(0); }
	
	private static void setFreePlayCount(int count) {
		SharedPreferences setting = AllInOneActivity.mAct.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(NUM_FREE_PLAYS_USED_KEY, count);
		editor.commit();
	}

}
