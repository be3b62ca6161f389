/*
 * Stores two integer settings in one SharedPreferences file and serves them through a
 * ContentProvider. insert writes whichever of the two keys the ContentValues carry, and query
 * reads both back as a single-row cursor. The Uri, projection and selection are never read, so
 * every query returns the same row; delete and update change nothing and return 0.
 */
package com.evrotia.goscreenlock.theme.cjpzing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The theme's two saved settings: theme_shared_key (1 shows the guide view) and theme_bg_key (the
 * chosen background). query returns one row with both, 0 when never set.
 */
public class ThemeProvider extends ContentProvider {

	/**
	 * query builds its column names and row values from this array by index, so KEYS[0] is always
	 * column 0 and KEYS[1] is column 1.
	 */
	private static final String[] KEYS = new String[] { "theme_shared_key", "theme_bg_key" };

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences("cjpzing_theme", 0);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SharedPreferences sp = getPreferences();
		MatrixCursor cursor = new MatrixCursor(KEYS);
		// A key that was never written reads as 0, so a fresh install gives the row {0, 0}.
		cursor.addRow(new Object[] { sp.getInt(KEYS[0], 0), sp.getInt(KEYS[1], 0) });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String key : KEYS) {
			// Keys other than these two are ignored, and a key missing from values keeps its
			// stored value.
			if (values != null && values.containsKey(key)) {
				editor.putInt(key, values.getAsInteger(key));
			}
		}
		// commit writes synchronously, so a query made right after insert returns the new values.
		editor.commit();
		// The caller's Uri is returned unchanged; no row Uri is built.
		return uri;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
