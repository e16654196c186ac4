/*
 * Host stand-in for the device's media store (authority "media"), installed only by the start run
 * and the tests in place of Robolectric's own. It keeps rows in memory: insert answers a new row
 * URI, getType the row's MIME type, delete removes rows by URI or by file path, query lists rows.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider {
	/** The rows, by their URI. */
	public final Map<Uri, ContentValues> rows = new TreeMap<Uri, ContentValues>();
	private long lastId = 0;

	public static MediaStoreProvider install() {
		return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, ++lastId);
		rows.put(row, new ContentValues(values));
		return row;
	}

	@Override
	public synchronized String getType(Uri uri) {
		ContentValues row = rows.get(uri);
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = 0;
		for (Iterator<Map.Entry<Uri, ContentValues>> it = rows.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Uri, ContentValues> row = it.next();
			boolean byPath = selectionArgs != null && row.getKey().toString().startsWith(uri.toString())
					&& selectionArgs[0].equals(row.getValue().getAsString(MediaStore.MediaColumns.DATA));
			if (row.getKey().equals(uri) || byPath) {
				it.remove();
				deleted++;
			}
		}
		return deleted;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE };
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Map.Entry<Uri, ContentValues> row : rows.entrySet()) {
			if (!row.getKey().toString().startsWith(uri.toString())) continue;
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = MediaStore.MediaColumns._ID.equals(columns[i]) ? ContentUris.parseId(row.getKey()) : row.getValue().get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
