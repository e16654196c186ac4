/*
 * Shows a splash layout and counts FINISHED_DOWNLOAD broadcasts in mFinished. On each resume, a
 * timer task spins until the count reaches StaticData.NUM_LOADING_THREADS, then unregisters the
 * receiver, opens AllInOneActivity and finishes. mTask marks the current task, so a paused or
 * replaced task exits its loop. Both the task and onDestroy unregister under a lock on the
 * activity, so only one of them does it.
 */
package com.allator.gamedayallinone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.allator.collegeringtones.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {
	
	private Activity mAct = null;
	public static final long DELAY_TIME = 3000;
	/**
	 * Incremented in onReceive on the main thread and polled by the timer thread. Volatile makes
	 * each increment visible to the timer thread.
	 */
	private volatile int mFinished = 0;
	private Timer mTimer = null;
	private boolean mRegistered = false;
	private volatile TimerTask mTask = null;
	
	private BroadcastReceiver mReceiver = new DownloadReceiver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		setTitleBarColor();
		
		mAct = this;
		
		// The flag stops onResume from registering a second time.
		if (!mRegistered) {
			registerReceiver(mReceiver, new IntentFilter(StaticData.FINISHED_DOWNLOAD));
			mRegistered = true;
		}
		
		// The receiver is already registered here, so any broadcast sent from this point on is
		// counted.
		StaticData.getInstance().init(this);
		
		mTimer = new Timer();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The waiting task stops; onResume starts another. The receiver stays until destroy so no
		// broadcast is missed meanwhile.
		mTask = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			if (mRegistered) {
				unregisterReceiver(mReceiver);
				mRegistered = false;
			}
		}
		// Cancel stops further tasks, but a task already looping keeps running until its mTask
		// check fails.
		mTimer.cancel();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitleBarColor();
		
    	if (!mRegistered) {
			registerReceiver(mReceiver, new IntentFilter(StaticData.FINISHED_DOWNLOAD));
			mRegistered = true;
		}
		
		TimerTask tt = new TimerTask() {
			public void run() {
				// Wait until four download broadcasts have been received, while this is the screen's task
				while (mFinished < StaticData.NUM_LOADING_THREADS) {
					// onPause sets mTask to null and a later onResume replaces it, and either
					// change makes this loop return.
					if (mTask != this) return;
				}
				
				synchronized (SplashScreenActivity.this) {
					// If onDestroy has already unregistered the receiver, the task returns without
					// opening the main screen.
					if (mRegistered) {
						unregisterReceiver(mReceiver);
						mRegistered = false;
					} else return;
				}
				
				Log.d("Timer Task", "Starting Main Activity");
				Intent intent = new Intent(mAct, AllInOneActivity.class);
				mAct.startActivity(intent);
				finish();
			}
		};
		mTask = tt;
		// A delay of 0 starts the wait on the timer thread at once.
		mTimer.schedule(tt, 0);
	}
	
	private class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mFinished++;
		}
	}
	
	private void setTitleBarColor() {
		try {
			// Without a title view, getParent throws and the catch skips the colouring.
			View title = getWindow().findViewById(android.R.id.title);
		    View titleBar = (View)title.getParent();
		    
		    titleBar.setBackgroundColor(Color.GRAY);
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
