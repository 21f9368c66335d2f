/*
 * Reference-counts one process-wide SQLite connection that every instance of this class and its
 * subclasses shares through static fields. Each constructor bumps a counter under a lock and opens
 * the helper and database only on the first instance. close() lowers the counter and releases both
 * only when the last open instance closes. getDB() returns the shared handle and reopens it if it
 * is null.
 */
package ccc71.at.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ccc71.at.icons.BuildConfig;

public class at_db {
	private static at_db_helper DBHelper = null;
	private static SQLiteDatabase db = null;
	private static final Object lock = new Object();
	private static int lock_count = 0;
	private Exception create_exception = null;
	private boolean opened;

	protected final Context context;

	public at_db(Context cntx) {

		if ( cntx!= null)
			context = cntx.getApplicationContext();
		else
			context = null;

		synchronized (lock) {
			// Post-increment compares the old value, so only the instance that lifts the count
			// from zero opens the database.
			if ( lock_count++ == 0)
				openAll();
			opened = true;
		}
	}

	public void finalize() throws Throwable {
		super.finalize();
		// In debug builds, an instance collected while still open logs a warning and closes
		// itself, so the shared count does not stay raised forever.
		if (BuildConfig.DEBUG && (create_exception != null || opened)) {
			Log.w("at_icons", getClass().getName()
					+ ".close() was never called to clean-up resources",
					create_exception);
			close();
		}
	}

	private void openAll() {

		DBHelper = new at_db_helper(context);
		try {
			db = DBHelper.getWritableDatabase();
			// Open failures are only logged, so db can remain null, and the next getDB() call
			// retries the open.
			if ( db.isReadOnly()) 
				Log.e("at_icons", "DB is READ-ONLY");
			else if ( !db.isOpen()) 
				Log.e("at_icons", "DB is NOT actually opened");
			else {
				if ( BuildConfig.DEBUG )
					Log.v("at_icons", "DB created and ready!");
			}
		} catch (Exception e) {
			Log.e("at_icons", "Can't open DB", e);
		}	
	}

	public void close() {
		// Without this guard, a second close() on the same instance would lower the shared count
		// twice and could close the database under other live instances.
		if (!opened)
			return;
		create_exception = null;
		opened = false;
		synchronized (lock) {
			if ( --lock_count == 0) {
				if ( BuildConfig.DEBUG )
					Log.d("at_icons", "Closing DB from " + getClass().getName());
				if ( db != null) {
					db.close();
					db = null;
				}

				if (DBHelper != null) {
					DBHelper.close();
					DBHelper = null;
				}
			}
		}
	}

	public SQLiteDatabase getDB() {
		if ( db == null) {
			Log.e("at_icons", "Error DB is NULL, lock_count=" + lock_count, new Exception("DB is NULL"));
			synchronized(lock) {
				// Another thread may have reopened it while this one waited.
				if ( db == null)
					openAll();
			}
		}
		return db;
	}
}
