/*
 * Creates and versions the graph database file for at_db through SQLiteOpenHelper. onCreate
 * creates the one table defined by at_graph_data_db, and onUpgrade only logs in debug builds, so
 * raising the version leaves the existing table and rows as they are.
 */
package ccc71.at.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ccc71.at.icons.BuildConfig;

class at_db_helper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "3c_gfx.db";

	at_db_helper(Context context) {
		// The application context keeps the helper from holding whatever shorter-lived Context the
		// caller passed in.
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// A failure here is logged and swallowed, which leaves the database without the gfx
			// table.
			db.execSQL(at_graph_data_db.CREATE_TABLE_GFX);
		} catch (Exception e) {
			Log.e("at_icons", "Failed to create database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if ( BuildConfig.DEBUG )
			Log.w("at_icons", 
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion);

		if ( BuildConfig.DEBUG )
			Log.w("at_icons", "Done upgrading database from version "
					+ oldVersion + " to " + newVersion);
	}
}
