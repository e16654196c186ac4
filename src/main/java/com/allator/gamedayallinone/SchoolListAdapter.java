/*
 * Feeds a list of schools. Each row shows the school name, its mascot when one is set, and an
 * icon, and a tap opens SongActivity for that school. Every position indexes mButtonList and the
 * StaticData arrays together, so these must be the same length and in the same order.
 */
package com.allator.gamedayallinone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allator.collegeringtones.R;

public class SchoolListAdapter extends BaseAdapter {
	Context mContext;
	String[] mButtonList;
	
	public SchoolListAdapter(Context act, String[] stringList) {
		mContext = act;
		mButtonList = stringList;
	}

	public int getCount() {
		return mButtonList.length;
	}

	public Object getItem(int position) {
		return mButtonList[position];
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(mContext);
			convertView = vi.inflate(R.layout.collegeitem, null);
		}
		
		// A new listener is attached on each bind because recycled rows change position, and the
		// listener captures the final position.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SongActivity.class);
				// SongActivity reads these three extras, keyed by school position.
				intent.putExtra("filePath", StaticData.getInstance().schools[position]);
				intent.putExtra("position", position);
				intent.putExtra("NumSongs", StaticData.mSongNumArray[position]);
				mContext.startActivity(intent);
			}
		});
		convertView.setTag(Integer.valueOf(position));
		
		String school = mButtonList[position];
		String mascot = StaticData.getInstance().mSchoolMascots[position];
		// A null or empty mascot leaves only the school name.
		if (mascot != null && mascot.length() > 0) {
			((TextView)convertView.findViewById(R.id.SchoolName)).setText(school+" "+mascot);
		} else {
			((TextView)convertView.findViewById(R.id.SchoolName)).setText(school);
		}
		((ImageView)convertView.findViewById(R.id.teamIcon)).setImageResource(StaticData.mIconResource[position]);
		
		((TextView)convertView.findViewById(R.id.SchoolName)).setTextColor(Color.WHITE);
		return convertView;
	}

}
