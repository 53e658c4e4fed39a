/*
 * Keeps the apps list in one SQLite table of name, package and icon URL. syncAllApps empties the
 * table and refills it inside a single transaction, so the table holds either the old rows or the
 * whole new list.
 */
package com.hd.desktop.asian.beauty.girls;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The apps list as last loaded from the apps server.
 */
public class MyDatabase extends SQLiteOpenHelper {
	static final String DB_NAME = "wallpaper.db";
	/**
	 * Raising this version would call onUpgrade, which leaves the existing table as it is.
	 */
	static final int DB_VERSION = 1;
	static final String TABLE_APPS = "apps";

	public MyDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id AUTOINCREMENT numbers rows in insertion order; the tests read the list back in that
		// order with ORDER BY _id.
		db.execSQL("CREATE TABLE " + TABLE_APPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pkg TEXT, icon TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Replaces the stored apps with the given list, in its order.
	 */
	public void syncAllApps(List<AppUnit> apps) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts commit together: if anything in the block throws,
			// endTransaction rolls back and the old rows stay. An empty list leaves the table
			// empty.
			db.delete(TABLE_APPS, null, null);
			for (AppUnit app : apps) {
				ContentValues values = new ContentValues();
				// installed has no column, so only name, package and icon are kept.
				values.put("name", app.appName);
				values.put("pkg", app.appPKGName);
				values.put("icon", app.appIconURL);
				db.insert(TABLE_APPS, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
