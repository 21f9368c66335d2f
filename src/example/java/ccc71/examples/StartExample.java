/*
 * Plays the sending app against the plug-in and prints what a user would see. For each
 * send:receive pair it broadcasts a speed intent to pmw_notification by component, settles the
 * main looper and the queued AsyncTask work, then prints notification 1. After the loop it acts as
 * the panel host: an update broadcast for panel 1, then a visibility change to shown. It settles
 * again, inflates the RemoteViews the panel manager holds for that id, and prints the layout's
 * resource name and its text.
 */
package ccc71.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import ccc71.pmw.icons.lcd.net.total.R;
import ccc71.pmw.icons.lcd.net.total.pmw_notification;
import ccc71.utils.Background;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The sending app's part: its broadcasts to the plug-in, then what the notification and the Edge
 * panel show. Options: -Dtitle= (empty: stop), -Dspeeds=send:receive,... (bytes/s), -Drate=,
 * -Dintent= (an intent URI opened on a tap).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/**
	 * Built as a field so its constructor swaps the AsyncTask executor before the first broadcast;
	 * settle later runs the work queued there.
	 */
	private final Background background = new Background();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void run() {
		// The device has the Edge panel
		shadowOf(ctx.getPackageManager()).setSystemFeature("com.sec.feature.cocktailpanel", true);
		// An empty -Dtitle= leaves the title extra out, and NotificationTest shows that a speed
		// broadcast without a title removes the notification.
		String title = System.getProperty("title", "Network");
		// One broadcast per comma-separated pair; the default "3000:2144" gives one round. A pair
		// without a colon throws ArrayIndexOutOfBoundsException, and a non-number throws
		// NumberFormatException.
		for (String pair : System.getProperty("speeds", "3000:2144").split(",")) {
			String[] speeds = pair.split(":");
			// Addressed to the receiver's component rather than an action, so no intent filter is
			// needed. Rate and intent are read again on every round, with defaults 10 and a
			// wireless-settings intent URI.
			Intent i = new Intent().setComponent(new ComponentName(ctx, pmw_notification.class))
					.putExtra("speed_send", Long.parseLong(speeds[0].trim()))
					.putExtra("speed_receive", Long.parseLong(speeds[1].trim()))
					.putExtra("rate", Integer.parseInt(System.getProperty("rate", "10")))
					.putExtra("intent", System.getProperty("intent", "intent:#Intent;action=android.settings.WIRELESS_SETTINGS;end"));
			if (!title.isEmpty())
				i.putExtra("title", title);
			System.out.println("Sent: out " + speeds[0] + " B/s, in " + speeds[1] + " B/s");
			ctx.sendBroadcast(i);
			// Waits for the receiver's posted and background work, so the notification read next
			// reflects this round's speeds.
			background.settle();
			printNotification();
		}
		// The device binds panel 1 to the receiver and shows it
		ctx.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE).setPackage(ctx.getPackageName())
				.putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_IDS, new int[] {1}));
		// EdgePanelTest shows the panel only follows new speeds while the host has reported it
		// visible, so visibility 1 is sent after the update.
		ctx.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_VISIBILITY_CHANGED).setPackage(ctx.getPackageName())
				.putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_ID, 1)
				.putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_VISIBILITY, 1));
		background.settle();
		// Returns the RemoteViews last pushed for panel id 1 during the settle above.
		RemoteViews panel = SlookCocktailManager.getInstance(ctx).getCocktail(1);
		View shown = panel.apply(ctx, new FrameLayout(ctx));
		// The no-data layout keeps its message in id_text and the other panel layouts in text, so
		// the id depends on which layout was pushed.
		TextView text = shown.findViewById(panel.getLayoutId() == R.layout.icon_cocktail_no_data ? R.id.id_text : R.id.text);
		System.out.println("Edge panel: " + ctx.getResources().getResourceEntryName(panel.getLayoutId()) + ": " + text.getText());
	}

	private void printNotification() {
		// Id 1 is the id the receiver posts under; a stop, or a round before any intent, leaves it
		// absent, which prints "gone".
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		if (n == null) {
			System.out.println("Notification: gone");
			return;
		}
		System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
		System.out.println("  text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		System.out.println("  icon: " + ctx.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
		// The shadow exposes the intent wrapped in the tap's PendingIntent, printed as a URI with
		// toUri(0).
		System.out.println("  tap opens: " + shadowOf(n.contentIntent).getSavedIntent().toUri(0));
	}
}
