/*
 * Tests the notification the receiver posts under id 1 for speed broadcasts, using Sender to
 * deliver them. Each Sender resets the receiver's statics as a new process would load them. The
 * tests cover the text and icon level, the tap intent and its fallback, stopping on a missing
 * title, and the foreground service when persistent. They also cover the graph layout and its
 * history database, the alert channels above trigger levels, the pre-API-26 toast, vibration and
 * sound, and only-feed removing the notification.
 */
package ccc71.at.icons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import ccc71.at.db.at_graph_data_db;
import ccc71.pmw.icons.lcd.net.total.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Sender s = new Sender();

	@Test
	public void speedsGiveTheNotification() {
		// 3000 B/s out is 2.93KB/s (3000 / 1024) and 2144 in is 2.09KB/s; their total 5144 is
		// 5.02KB/s, which picks the level-5 icon.
		s.send("Network", 3000, 2144, "https://example.com/");
		Notification n = s.shown();
		assertEquals("Network", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("In 2.09KB/s - Out 2.93KB/s (5.02KB/s)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("net_lcd_level_5", s.name(n.getSmallIcon().getResId()));
		assertEquals("https://example.com/", shadowOf(n.contentIntent).getSavedIntent().getDataString());

		// 9 × 1024 in with nothing out gives level 9, and the new URI replaces the tap target.
		s.send("Network", 0, 9 * 1024, "https://example.org/");
		n = s.shown();
		assertEquals("net_lcd_level_9", s.name(n.getSmallIcon().getResId()));
		assertEquals("https://example.org/", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void levelsSnapToAnIconOrFallBackToLevelZero() {
		// Each pair is the total in KB/s and the expected icon suffix. Both 100 and 149 give 100
		// while 150 gives 200, and 9951 gives 10000. 10240 and 20480 give 10000 and 20000, while
		// 30000 falls back to level 0.
		long[][] cases = {{100, 100}, {149, 100}, {150, 200}, {9951, 10000}, {10240, 10000}, {20480, 20000}, {30000, 0}};
		for (long[] c : cases) {
			s.send("Network", c[0]);
			assertEquals("level " + c[0], "net_lcd_level_" + c[1], s.name(s.shown().getSmallIcon().getResId()));
		}
	}

	@Test
	public void aPrivateActivityIsNotOpened() {
		ActivityInfo ai = new ActivityInfo();
		ai.packageName = s.app.getPackageName();
		ai.name = "ccc71.at.icons.hidden";
		// A non-exported activity of this app; a tap intent naming it is refused, and the https
		// URI sent before stays the tap target.
		ai.exported = false;
		shadowOf(s.app.getPackageManager()).addOrUpdateActivity(ai);
		s.send("Network", 1024, 0, "https://example.com/");
		s.send("Network", 1024, 0, new Intent().setComponent(new ComponentName(ai.packageName, ai.name)).toUri(Intent.URI_INTENT_SCHEME));
		assertEquals("https://example.com/", shadowOf(s.shown().contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void noTitleStops() {
		s.send("Network", 5);
		// A broadcast without a title removes notification 1.
		s.send(null, 5);
		assertNull(s.shown());
	}

	@Test
	public void aStopFirstStillLetsTheSettingsBeRead() {
		s.prefs().putBoolean("notification_graph", true).commit();
		// Stopping before any start must not keep the graph setting from being read on the next
		// start, which then uses the custom layout.
		s.send(null, 5);
		s.send("Network", 5);
		assertEquals(R.layout.new_custom_notification, s.shown().contentView.getLayoutId());
	}

	@Test
	public void nothingIsPostedUntilAnIntentComes() {
		// A null intent extra posts nothing; the first broadcast that carries one posts the
		// notification.
		s.send("Network", 1024, 0, null);
		assertNull(s.shown());
		s.send("Network", 1024, 0, "https://example.com/");
		assertEquals("https://example.com/", shadowOf(s.shown().contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void persistentGoesToTheForegroundService() {
		// With persistent on, the receiver posts nothing itself and starts the service. The test
		// builds that service from the started intent so it goes to the foreground with the same
		// title, and a stop then stops the service.
		s.prefs().putBoolean("notification_persistent", true).commit();
		s.send("Network", 5);
		assertNull(s.shown());
		Intent started = shadowOf(s.app).getNextStartedService();
		assertEquals(service.class.getName(), started.getComponent().getClassName());
		ServiceController<service> controller = Robolectric.buildService(service.class, started).create().startCommand(0, 1);
		Notification n = shadowOf(controller.get()).getLastForegroundNotification();
		assertEquals("Network", n.extras.getString(Notification.EXTRA_TITLE));

		s.send(null, 5);
		assertEquals(service.class.getName(), shadowOf(s.app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
	}

	@Test
	public void graphIsDrawnAndKeptInTheDatabase() {
		s.prefs().putBoolean("notification_graph", true).putBoolean("notification_legend", true).commit();
		s.send("Network", 2);
		s.send("Network", 5);
		Notification n = s.shown();
		assertEquals(R.layout.new_custom_notification, n.contentView.getLayoutId());
		View v = s.apply(n.contentView);
		assertSame(notification.bitmap, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.image)).getDrawable()).getBitmap());
		assertEquals("In 0.00KB/s - Out 5.00KB/s (5.00KB/s)", Sender.text(v, R.id.text));
		assertEquals("2.00KB/s", Sender.text(v, R.id.text_min));
		assertEquals("5.00KB/s", Sender.text(v, R.id.text_max));
		assertNotNull(((ImageView) v.findViewById(R.id.icon)).getDrawable());
		// One point per rate (10 s by default): the second broadcast came too soon
		at_graph_data_db db = new at_graph_data_db(s.app);
		assertEquals(1, db.getHistory(1000, false).size());
		db.close();

		// A new Sender acts as a restart: the history is reloaded from the database's single point
		// (2) and gets 3 appended, giving two points with min 2.
		new Sender().send("Network", 3);
		assertEquals(2, notification.history.size());
		assertEquals(2, notification.min_level);
		assertEquals(3, notification.history.get(1).data1);
	}

	@Test
	public void withoutLegendTheGraphHasNoMinMax() {
		s.prefs().putBoolean("notification_graph", true).commit();
		s.send("Network", 5);
		View v = s.apply(s.shown().contentView);
		// Without the legend flag the min/max text fields are left empty.
		assertEquals("", Sender.text(v, R.id.text_max));
	}

	@Test
	public void thresholdsUseTheAlertChannels() {
		// Levels 3 and 10 KB/s: 5 is above only level 0 (3C-Alert-0), 20 is above level 1
		// (3C-Alert-1), and 1 is below both, which goes back to 3C-Icons.
		s.prefs().putInt("notification_trigger_level_0", 3).putInt("notification_trigger_level_1", 10).commit();
		s.send("Network", 5);
		assertEquals("3C-Alert-0", s.shown().getChannelId());
		s.send("Network", 20);
		assertEquals("3C-Alert-1", s.shown().getChannelId());
		s.send("Network", 1);
		assertEquals("3C-Icons", s.shown().getChannelId());
	}

	@Test
	public void belowApi26ThresholdsToastOnceUntilTheLevelDrops() {
		String sound = "content://settings/system/notification_sound";
		// Registers media info for the sound URI so a MediaPlayer on it can prepare (60000 ms
		// long). Created players are collected, and the ring volume is non-zero so sound is not
		// muted.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.app, Uri.parse(sound)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ArrayList<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		s.app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		s.prefs().putInt("notification_trigger_level_0", 3).putInt("notification_trigger_level_1", 10)
				.putString("notification_trigger_sound_1", sound).commit();
		int sdk = Build.VERSION.SDK_INT;
		// Forces SDK_INT to N_MR1 so the pre-channel path runs; the finally block restores it so
		// later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
		try {
			s.send("Network", 5);
			// 5 is above level 0, which has no sound, so the alert is a toast plus the 0, 200,
			// 200, 200 vibration pattern.
			assertEquals("Network speed is at 5.00KB/s, above its alert level of 3.00KB/s", ShadowToast.getTextOfLatestToast());
			assertArrayEquals(new long[] {0, 200, 200, 200}, shadowOf(s.app.getSystemService(Vibrator.class)).getPattern());
			// Staying above level 0 with 6 adds no toast. Dropping to 2 re-arms it, so 4 toasts
			// again (count 2) with still no player. 20 crosses level 1, whose sound starts a
			// player.
			s.send("Network", 6);
			assertEquals(1, ShadowToast.shownToastCount());
			s.send("Network", 2);
			s.send("Network", 4);
			assertEquals(2, ShadowToast.shownToastCount());
			assertTrue(players.isEmpty());
			s.send("Network", 20);
			assertEquals(3, ShadowToast.shownToastCount());
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void onlyFeedCancelsTheNotification() {
		s.send("Network", 5);
		// Only-feed is turned on after a notification is already up; the next send removes it, and
		// the one after posts nothing at all.
		s.prefs().putBoolean("notification_only_feed", true).commit();
		s.send("Network", 6);
		assertNull(s.shown());
		s.send("Network", 7);
		assertTrue(shadowOf(s.nm).getAllNotifications().isEmpty());
	}
}
