/*
 * Test helper playing the sending app. It builds speed intents addressed to pmw_notification by
 * component, broadcasts them and settles the background work, then reads back notification 1,
 * resource names and inflated RemoteViews. Its constructor uses reflection to reset the
 * notification class's statics, and the service's, to what a freshly loaded process would have.
 * Preferences and the database file are not touched, so each new Sender acts as a restart. Its
 * Background swaps the AsyncTask executor, so a Sender must exist before anything is sent.
 */
package ccc71.at.icons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import ccc71.at.db.at_db;
import ccc71.pmw.icons.lcd.net.total.pmw_notification;
import ccc71.utils.Background;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Plays the sending app: broadcasts to the receiver by its component, then waits for its work. */
class Sender {
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = app.getSystemService(NotificationManager.class);
	private final Background background = new Background();

	Sender() {
		// A fresh process: the receiver's statics as Android would load them
		at_db db = ReflectionHelpers.getStaticField(notification.class, "graph_db");
		// The open database is closed before its field is nulled, so the reset does not leave the
		// connection open.
		if (db != null) db.close();
		for (String name : new String[] {"graph_db", "mNotificationManager", "text", "bitmap", "open_intent"})
			ReflectionHelpers.setStaticField(notification.class, name, null);
		for (String name : new String[] {"notified", "trigger_level_0", "trigger_level_1", "cocktail_visible"})
			ReflectionHelpers.setStaticField(notification.class, name, false);
		ReflectionHelpers.setStaticField(notification.class, "lastUpdate", 0L);
		notification.cocktail_first = true;
		notification.history = new ArrayList<>();
		// Extreme starting values, so the first level recorded becomes both the min and the max.
		notification.min_level = Integer.MAX_VALUE;
		notification.max_level = Integer.MIN_VALUE;
		// The service's static notification is cleared too, so a persistent test does not see one
		// left from before.
		ReflectionHelpers.setStaticField(service.class, "service_notification", null);
	}

	SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	/** Sends speeds whose total is the given level in KB/s; a null title stops. */
	void send(String title, long level) {
		// The level is in KB/s: 5 becomes 5120 B/s out and 0 in, shown as 5.00KB/s.
		send(title, level * 1024, 0, "https://example.com/");
	}

	void send(String title, long send, long receive, String uri) {
		Intent i = new Intent().setComponent(new ComponentName(app, pmw_notification.class))
				.putExtra("speed_send", send).putExtra("speed_receive", receive).putExtra("intent", uri);
		// With a null title the extra is omitted, which the receiver treats as a stop.
		if (title != null) i.putExtra("title", title);
		deliver(i);
	}

	void deliver(Intent i) {
		app.sendBroadcast(i);
		// Settles the main looper and the AsyncTask executor until both are empty, so the
		// notification and panel are final when this returns.
		background.settle();
	}

	Notification shown() {
		return shadowOf(nm).getNotification(1);
	}

	String name(int id) {
		return app.getResources().getResourceEntryName(id);
	}

	View apply(RemoteViews rv) {
		return rv.apply(app, new FrameLayout(app));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
