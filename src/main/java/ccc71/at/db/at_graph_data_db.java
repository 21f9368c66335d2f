/*
 * Stores graph points as rows of two integers in table gfx and loads them back for drawing.
 * getHistory reads every row, sets the public min and max range, and keeps the last maxRecords
 * points in cursor order. When the table holds more than twice that many rows, it rewrites the
 * table with the kept points through regulateHistory, which clears the table and re-inserts each
 * point. clearHistory drops and recreates the table, and a failed load also calls it.
 */
package ccc71.at.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class at_graph_data_db extends at_db {
	// Database table
	private static final String TABLE_GFX = "gfx";

	private static final String KEY_VAL = "val";
	private static final String KEY_VAL2 = "val2";

	private static final String CREATE_TABLE_CONTENT = " (" + KEY_VAL + " integer not null, " + 
		KEY_VAL2 + " integer not null" + ");";

	public static final String CREATE_TABLE_GFX = "create table " + TABLE_GFX + CREATE_TABLE_CONTENT;

	/**
	 * Set by getHistory over every row read, including rows later trimmed away; when dual, data2
	 * can widen the range.
	 */
	public int min;
	public int max;

	public at_graph_data_db(Context cntx) {
		super(cntx);
	}

	public ArrayList<at_graph_data> getHistory(int maxRecords, boolean dual) {
		try {
			Cursor cursor = getDB().query(TABLE_GFX, null, null, null, null,
					null, null);
			if (cursor != null) {
				int N = cursor.getCount();
				Log.v("at_icons", "Loading " + N + " history records");
				ArrayList<at_graph_data> all_points = new ArrayList<at_graph_data>(
						N);
				min = Integer.MAX_VALUE;
				max = Integer.MIN_VALUE;
				int min2 = Integer.MAX_VALUE;
				int max2 = Integer.MIN_VALUE;

				if (cursor.moveToFirst()) {
					do {
						at_graph_data wg = new at_graph_data();
						wg.data1 = cursor.getInt(cursor.getColumnIndex(KEY_VAL));
						if ( dual) {
							wg.data2 = cursor.getInt(cursor.getColumnIndex(KEY_VAL2));
							if (wg.data2 > max2)
								max2 = wg.data2;
							if (wg.data2 < min2)
								min2 = wg.data2;
						}

						if (wg.data1 > max)
							max = wg.data1;
						if (wg.data1 < min)
							min = wg.data1;
						all_points.add(wg);
					} while (cursor.moveToNext());

					// data2 widens the range only when its min and max are both nonzero and
					// differ. Example: data1 spans 10..50 and data2 spans 5..80, so the range
					// becomes 5..80. If every val2 is 0, the range stays 10..50.
					if ( dual && (min2 != 0) && (max2 != 0) && (min2 != max2)) {
						if ( min2 < min)
							min = min2;
						if ( max2 > max)
							max = max2;
					}

				}
				cursor.close();
				// Removing from index 0 drops the earliest cursor rows. Example: N=250 and
				// maxRecords=100 removes 150 rows, and since 250 > 200 the table is rewritten with
				// the 100 kept rows.
				while (all_points.size() > maxRecords) {
					all_points.remove(0);
				}

				if (N > 2 * maxRecords) {
					regulateHistory(all_points);
				}
				return all_points;
			}

		} catch (Exception e) {
			Log.e("at_icons","Error loading graph history " + e.getMessage());
			clearHistory();
		}
		Log.v("at_icons", "at_notification - History loaded with min: " + min + " and max: "
				+ max);
		return new ArrayList<at_graph_data>();
	}

	public void addHistory(int val, int val2) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(KEY_VAL, val);
			cv.put(KEY_VAL2, val2);
			long ret = getDB().insert(TABLE_GFX, null, cv);
			if ( ret == -1)
				Log.w("at_icons", "Failed inserting into graph history");
			else
				Log.i("at_icons", "Saved graph history point");
		} catch (Exception e) {
			Log.e("at_icons", "Cannot save graph history");
		}
	}

	public void regulateHistory(ArrayList<at_graph_data> data) {
		try {
			// Each point is re-inserted by its own addHistory call, so a failure midway leaves
			// only the points written so far.
			clearHistory();
			for (at_graph_data gd : data) {
				addHistory(gd.data1, gd.data2);
			}
		} catch (Exception e) {
			Log.e("at_icons", "Error regulating graph history");
		}
	}

	public void clearHistory() {
		try {
			// If DROP fails, the exception skips CREATE, and the error is only logged.
			getDB().execSQL("DROP TABLE " + TABLE_GFX);
			getDB().execSQL(CREATE_TABLE_GFX);
			Log.v("at_icons", "Cleared graph history");
		} catch (Exception e) {
			Log.e("at_icons", "Error clearing graph history");
		}
	}


}
