/*
 * Lets other code keep a notification in the foreground by running this service. startService
 * stores the Notification in a static field and then starts the service, and onStartCommand
 * promotes the service to the foreground with that notification under NOTIFICATION_ID. stopService
 * clears the field and stops the service, and onDestroy then removes the notification. If a start
 * arrives while the field is null, the service stops itself instead.
 */
package ccc71.at.icons;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class service extends Service {
	/**
	 * Shared between the static helpers and the running instance; null means no foreground
	 * notification is wanted.
	 */
	private static Notification service_notification = null;
	public static final int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void startService(Context context, Notification n) {
		Log.i("at_icons", "Starting service");
		context = context.getApplicationContext();
		service_notification = n;
		Intent service = new Intent(context, service.class);
		try {
			context.startService(service);
		} catch (SecurityException se) {
			Log.w("at_icons", "Cannot run at_service", se);
		}
	}

	public static void stopService(Context context) {
		Log.i("at_icons", "Stopping service");
		// Only acts when a notification was stored, so a second call in a row does nothing.
		if (service_notification != null) {
			service_notification = null;
			context = context.getApplicationContext();
			context.stopService(new Intent(context, service.class));
		}
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		// START_STICKY lets the system restart the service, but a new process starts with this
		// static field null, so that restart ends in stopSelf.
		if (service_notification != null) {
			Log.i("at_icons", "Adding foreground notification");
			startForeground(NOTIFICATION_ID, service_notification);
			return START_STICKY;
		} else {
			stopSelf();
			return START_NOT_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		Log.i("at_icons", "Removing notification");
		stopForeground(true);
	}

}
