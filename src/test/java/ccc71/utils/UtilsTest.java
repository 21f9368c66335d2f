/*
 * Checks helpers of ccc71_strings and ccc71_utils under Robolectric: how the size and frequency
 * strings pick their unit, how colour channels are lowered, which intent showUrl starts, and a
 * toast raised from an AsyncTaskToast's background work. The application field is the context for
 * the intent and toast tests.
 */
package ccc71.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void stringsPickTheirUnit() {
		assertEquals("n/a", ccc71_strings.getMhz(0));
		assertEquals("800MHz", ccc71_strings.getMhz(800));
		assertEquals("2GHz", ccc71_strings.getMhz(2000));
		assertEquals("1.5GHz", ccc71_strings.getMhz(1500));
		// 1234 MHz is 1.234 GHz, shown with two decimals, while the cases above show trailing
		// zeros dropped: 1500 gives 1.5GHz and 2000 gives 2GHz.
		assertEquals("1.23GHz", ccc71_strings.getMhz(1234));
		// The argument is in bytes: 1048576 is exactly 1024 KB and still prints as KB, so MB is
		// used only above that; 1572864 is 1.5 MB and 2147483648 is 2 GB.
		assertEquals("1024.00KB", ccc71_strings.getAdvancedKb(1048576));
		assertEquals("1.50MB", ccc71_strings.getAdvancedKb(1572864));
		assertEquals("2.00GB", ccc71_strings.getAdvancedKb(2147483648L));
		// getAdvancedMb takes megabytes: 1024 stays 1024MB with no decimals, while 2048 moves up
		// to 2.00GB.
		assertEquals("1024MB", ccc71_strings.getAdvancedMb(1024));
		assertEquals("2.00GB", ccc71_strings.getAdvancedMb(2048));
	}

	@Test
	public void lowerColorClampsAndKeepsZeroChannels() {
		// The third argument lowers alpha and the second lowers the colour channels: alpha
		// 0xff-0x0f=0xf0, red 0x10-0x10=0, blue 0xa0-0x10=0x90, and green stays 0.
		assertEquals(Color.argb(0xf0, 0, 0, 0x90), ccc71_utils.getLowerColor(Color.argb(0xff, 0x10, 0, 0xa0), 0x10, 0x0f));
		// A negative amount raises the channels: red 0xf0+0x30 is held at 0xff, blue
		// 0x20+0x30=0x50, and the zero green channel stays 0 rather than rising to 0x30.
		assertEquals(Color.argb(0xff, 0xff, 0, 0x50), ccc71_utils.getLowerColor(Color.argb(0xff, 0xf0, 0, 0x20), -0x30, 0));
	}

	@Test
	public void showUrlStartsTheViewIntent() {
		ccc71_utils.showUrl(app, "https://example.com/", "text/html");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://example.com/", i.getDataString());
		assertEquals("text/html", i.getType());
		// Exactly FLAG_ACTIVITY_NEW_TASK is expected, with no other flag; starting an activity
		// from an Application context, as here, needs that flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
	}

	@Test
	public void asyncTaskToastShowsFromTheBackground() {
		Background background = new Background();
		new AsyncTaskToast(app) {
			@Override
			protected Void doInBackground(Void... params) {
				// showToast is called from doInBackground, off the main thread, and the toast is
				// expected to be showing by the time settle returns.
				showToast("Saved");
				return null;
			}
		}.execute();
		background.settle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
}
