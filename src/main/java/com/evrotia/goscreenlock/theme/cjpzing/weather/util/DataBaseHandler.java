/*
 * Keeps a single weather record in one SQLite table. insert deletes every row and adds the new one
 * inside one transaction, and query reads the row with the highest _id. WeatherService opens a
 * helper for each fetch and closes it afterwards. The schema version is 1 and onUpgrade is empty,
 * so raising the version would leave the table as it is.
 */
package com.evrotia.goscreenlock.theme.cjpzing.weather.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The weather records in SQLite; only the newest one is kept and read. */
public class DataBaseHandler extends SQLiteOpenHelper {

	private static final String TABLE = "weather";

	public DataBaseHandler(Context context) {
		super(context, "cjpzing_weather.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps _id growing across deletes, so the newest row always has the highest
		// id, which query's "_id DESC" relies on.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, city_id TEXT,"
				+ " city_name TEXT, type INTEGER, curr REAL, high REAL, low REAL, preview BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores the record in place of the last one. */
	public void insert(WeatherDataBean bean) {
		ContentValues values = new ContentValues();
		values.put("city_id", bean.getmCityId());
		values.put("city_name", bean.getmCityName());
		values.put("type", bean.getmWeatherType());
		values.put("curr", bean.getmWeatherCurrT());
		values.put("high", bean.getmWeatherHighT());
		values.put("low", bean.getmWeatherLowT());
		values.put("preview", bean.getWeatherPreByteArray());
		SQLiteDatabase db = getWritableDatabase();
		// If an exception is thrown before setTransactionSuccessful, endTransaction rolls back the
		// delete as well, and the old record stays.
		db.beginTransaction();
		try {
			db.delete(TABLE, null, null);
			db.insert(TABLE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The newest record, or null when there is none. */
	public WeatherDataBean query() {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "city_id", "city_name",
				"type", "curr", "high", "low", "preview" }, null, null, null, null, "_id DESC", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Column indexes follow the projection order above. getBlob returns null for a NULL
			// preview, such as the records WeatherService stores.
			return new WeatherDataBean(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
					cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5), cursor.getBlob(6));
		} finally {
			// The cursor is closed on every path, including the early null return.
			cursor.close();
		}
	}
}
