/*
 * Feeds the song rows for one school into SongActivity. A row tap calls the activity's onClick,
 * and the play button calls onPlayPauseClick, both with the row position. Listeners are attached
 * once when a row is inflated and read the position from tags that are refreshed on each bind, so
 * recycled rows report the right song.
 */
package com.allator.gamedayallinone;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allator.collegeringtones.R;

public class SongListAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Drives getCount on its own, so it must not exceed mSongNames.length.
	 */
	int mNumberSongs;
	SongActivity mActivity;
	int mSchoolPosition = -1;
	String mCollegeName;
	/**
	 * Set by the owner; -1 means no row is playing or selected. New values appear only when rows
	 * are bound again.
	 */
	public int nowPlaying = -1;
	public int nowSelected = -1;
	String[] mSongNames = null;
	
	public SongListAdapter(SongActivity act, String collegeName, int numSongs, String[] songs, int schoolPos) {
		mActivity = act;
		mNumberSongs = numSongs;
		mSchoolPosition = schoolPos;
		mCollegeName = collegeName;
		mSongNames = songs;
	}

	public int getCount() {
		return mNumberSongs;
	}

	public Object getItem(int position) {
		return mSongNames[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(mActivity);
			convertView = vi.inflate(R.layout.song_item, null);
			convertView.setOnClickListener(this);
			convertView.findViewById(R.id.PlayButton).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Reads the tag set on the button in getView, so the position is current even
					// for a recycled row.
					int position = (Integer)v.getTag();
					mActivity.onPlayPauseClick(position);
				}
			});
		}
		// The row tag is read back in onClick.
		convertView.setTag(Integer.valueOf(position));

		TextView schoolName = ((TextView)convertView.findViewById(R.id.SchoolName));
		schoolName.setText(String.valueOf(mSongNames[position]));
		if (nowSelected == position) {
			schoolName.setTypeface(null, Typeface.BOLD);
		} else {
			schoolName.setTypeface(null, Typeface.NORMAL);
		}
		if (nowPlaying == position) {
			convertView.findViewById(R.id.PlayButton).setBackgroundResource(R.drawable.button_pause);
		} else {
			convertView.findViewById(R.id.PlayButton).setBackgroundResource(R.drawable.button_play);
		}
		convertView.findViewById(R.id.PlayButton).setTag(position);

		return convertView;
	}

	public void onClick(View view) {
		int position = (Integer) view.getTag();
		mActivity.onClick(position);
	}

}
