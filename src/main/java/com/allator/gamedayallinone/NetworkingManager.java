/*
 * Downloads MP3 songs over HTTP on a new background thread and saves each one to a "collegesongs"
 * folder on external storage, or to the app's files directory when external media is not mounted.
 * Each saved file is registered in the media store as a ringtone, and the returned content Uri is
 * stored in StaticData under its school position and song index. The listener's onSuccess or
 * onFailure is then called on the download thread, not the UI thread. closeDownload runs in every
 * finally block to release the stream, the connection and any half-written file.
 */
package com.allator.gamedayallinone;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.allator.collegeringtones.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class NetworkingManager {
	
	public static final int DOWNLOAD_ALL_SONGS_BILLING = 0;
	public static final int DOWNLOAD_ALL_SONGS_FREE = 1;
	public static final int DOWNLOAD_SONG = 2;
	public static final int DOWNLOAD_AMAZON_SONG = 3;
	
	public static final int DOWNLOAD_RINGTONE_SET = 4;
	public static final int DOWNLOAD_RINGTONE_PLAY = 5;
	public static final int DOWNLOAD_BOUGHT_RINGTONE_PLAY = 6;
	
	/**
	 * Fetches one song. songIndex selects the name in songNames and the Uri slot in StaticData,
	 * and schoolPosition selects the artist name.
	 */
	public static void loadMP3File(final int request, final Context con, final String urlDest, final String fileName, final NetworkingListener listener, final int songIndex, final int schoolPosition, final String[] songNames) {
		Thread downloadThread = new Thread(new Runnable() {
			public void run() {
				HttpURLConnection c = null;
				File outputFile = null;
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					
					URL url = new URL(urlDest);
					c = (HttpURLConnection) url.openConnection();
					c.setRequestMethod("GET");
					c.connect();
					
					File file;
					
					String state = Environment.getExternalStorageState();
					if (!Environment.MEDIA_MOUNTED.equals(state)) {
						Log.d("Download", "Media is not Mounted");
						file = con.getFilesDir();
						
						outputFile = new File(file, fileName);
						// Readable so that the system can play it as a ringtone; only this app may change it
						fos = con.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
					} else {
						String PATH = Environment.getExternalStorageDirectory() + "/collegesongs/";
						
						file = new File(PATH);
						if (!file.exists()) {
							file.mkdirs();
							file.createNewFile();
						}
						
						outputFile = new File(file, fileName);
						
						// FileOutputStream truncates an existing file, so a repeat download
						// overwrites the old copy.
						if (!outputFile.exists()) {
							outputFile.createNewFile();
						}
						fos = new FileOutputStream(outputFile);
					}

					is = c.getInputStream();

					Map<String, List<String>> map = c.getHeaderFields();
					List<String> list = map.get("Content-Length");
					// The length is only logged. A missing header gives -1, and a non-numeric
					// value makes parseInt throw, which ends in onFailure.
					String length = list != null ? list.get(0) : "-1";
					int numLength = Integer.parseInt(length);
					Log.d("Download", "numLength - " + numLength);

					byte[] buffer = new byte[8192];
					int len1 = 0;

					while ((len1 = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len1);
					}
					// The stream is closed and nulled before the media store sees the file, so the
					// size read in setupContent is final and closeDownload keeps the file.
					fos.close();
					fos = null;
					is.close();

					// Register the downloaded file with the media store as a ringtone
					Uri fileUri = Uri.fromFile(outputFile);
					// MediaPlayer.create returns null when the file cannot be prepared, and the
					// duration then falls back to 0.
					MediaPlayer mMediaPlayer = MediaPlayer.create(con, fileUri);
					ContentValues values = NetworkingManager.setupContent(con, outputFile, mMediaPlayer != null ? mMediaPlayer.getDuration() : 0, songIndex, songNames, schoolPosition);
					// getContentUriForPath chooses the external or internal audio table from
					// whether the path lies on external storage.
					Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
					Uri newUri = con.getContentResolver().insert(uri, values);
					StaticData.getInstance().setSongUri(schoolPosition, songIndex, newUri);
					if (mMediaPlayer != null) mMediaPlayer.release();
					
					// Runs on the download thread, so the listener must move UI work to the main
					// thread itself.
					listener.onSuccess(request, outputFile);
					
				} catch (Exception ex) {
					Log.d("Download", "Exception thrown during download");
					ex.printStackTrace();
					// Any exception, including a bad index in setupContent, ends here, and the
					// finally block deletes a partial file.
					listener.onFailure(request);
				} finally {
					NetworkingManager.closeDownload(c, outputFile, fos, is);
				}
			}
		});
		downloadThread.start();
	}
	
	/**
	 * Fetches every song of one school in order on a single thread. The first failure stops the
	 * loop, and songs already saved stay registered.
	 */
	public static void loadMP3sForSchool(final int request, final boolean freeUse, final Context con, final String filePath, final int schoolPosition, final String[] songNames, final NetworkingListener listener) {
		Thread downloadThread = new Thread(new Runnable() {
			public void run() {
				HttpURLConnection c = null;
				File outputFile = null;
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					
					for (int i=0; i<songNames.length; i++) {
						// For example, filePath "Ohio State" with i = 0 gives the path
						// "/OhioState/common/1.mp3" and the file name "OhioState1.mp3". Songs are
						// numbered from 1, while the array index starts at 0.
						String urlDest = "http://songs.example/collegefightsongs2/res/"+filePath.replace(" ", "")+"/common/"+(i+1)+".mp3";
						if (freeUse) {
							urlDest = urlDest+"?wasfree=true";
						}
						String fileName = filePath.replace(" ", "")+(i+1)+".mp3";
						
						URL url = new URL(urlDest);
						c = (HttpURLConnection) url.openConnection();
						c.setRequestMethod("GET");
						c.connect();
						
						File file;
						
						String state = Environment.getExternalStorageState();
						if (!Environment.MEDIA_MOUNTED.equals(state)) {
							Log.d("Download", "Media is not Mounted");
							file = con.getFilesDir();
							
							outputFile = new File(file, fileName);
							// Readable so that the system can play it as a ringtone; only this app may change it
							fos = con.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
						} else {
							String PATH = Environment.getExternalStorageDirectory() + "/collegesongs/";
							
							file = new File(PATH);
							if (!file.exists()) {
								file.mkdirs();
								file.createNewFile();
							}
							
							outputFile = new File(file, fileName);
							
							if (!outputFile.exists()) {
								outputFile.createNewFile();
							}
							fos = new FileOutputStream(outputFile);
						}

						is = c.getInputStream();

						Map<String, List<String>> map = c.getHeaderFields();
						List<String> list = map.get("Content-Length");
						String length = list != null ? list.get(0) : "-1";
						int numLength = Integer.parseInt(length);
						Log.d("Download", "numLength - " + numLength);

						byte[] buffer = new byte[8192];
						int len1 = 0;

						while ((len1 = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len1);
						}
						fos.close();
						fos = null;
						is.close();

						// Register the downloaded file with the media store as a ringtone
						Uri fileUri = Uri.fromFile(outputFile);
						MediaPlayer mMediaPlayer = MediaPlayer.create(con, fileUri);
						// Passing i keeps the display name and the StaticData slot aligned with
						// songNames[i].
						ContentValues values = NetworkingManager.setupContent(con, outputFile, mMediaPlayer != null ? mMediaPlayer.getDuration() : 0, i, songNames, schoolPosition);
						Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
						Uri newUri = con.getContentResolver().insert(uri, values);
						StaticData.getInstance().setSongUri(schoolPosition, i, newUri);
						if (mMediaPlayer != null) mMediaPlayer.release();
					}
					
					// There is no single file to report, so null is passed.
					listener.onSuccess(request, null);
					
				} catch (Exception ex) {
					Log.d("Download", "Exception thrown during download");
					ex.printStackTrace();
					listener.onFailure(request);
				} finally {
					// Only the resources of the last iteration are still held here, because
					// earlier iterations closed theirs in the loop.
					NetworkingManager.closeDownload(c, outputFile, fos, is);
				}
			}
		});
		downloadThread.start();
	}
	
	/**
	 * Closes what a download opened. A file whose stream is still set was not written to the end,
	 * so it is deleted rather than left as a partial song.
	 */
	private static void closeDownload(HttpURLConnection c, File outputFile, FileOutputStream fos, InputStream is) {
		try {
			if (fos != null) {
				fos.close();
				outputFile.delete();
			}
			if (is != null) is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The disconnect sits outside the try, so it still runs when closing a stream throws.
		if (c != null) c.disconnect();
	}
	
	/**
	 * Builds the media store row for a finished file. namePos and schoolPosition must be valid
	 * indexes into songNames and the collegeNames resource array.
	 */
	private static ContentValues setupContent(Context con, File file, int duration, int namePos, String[] songNames, int schoolPosition) {
		
		String[] collegeNameList = con.getResources().getStringArray(R.array.collegeNames);
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, songNames[namePos]);
		values.put(MediaStore.MediaColumns.TITLE, songNames[namePos]);
		values.put(MediaStore.MediaColumns.ARTIST, collegeNameList[schoolPosition]);
		values.put(MediaStore.MediaColumns.ALBUM, "College Fight Songs");
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.DURATION, duration);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		// The row is flagged as a ringtone only, not as a notification or alarm sound.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		
		return values;
	}

}
