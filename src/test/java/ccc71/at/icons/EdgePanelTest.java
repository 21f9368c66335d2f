/*
 * Tests the panel output the receiver pushes for panel id 7, delivering host broadcasts and speeds
 * through Sender and inflating the RemoteViews the panel manager keeps. It covers the no-data
 * layout, whose text depends on whether the sending package is installed, and the register
 * broadcast and only-feed flag that follow once it is. It also covers updates showing only while
 * the panel is visible, speeds reaching the panel only when the feature is present for a freshly
 * reset receiver, and the graph layout with its legend. Feature, preferences and package setup
 * happen before the broadcasts that depend on them.
 */
package ccc71.at.icons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import ccc71.pmw.icons.lcd.net.total.R;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdgePanelTest {
	private final Sender s = new Sender();

	private void edgePanel() {
		// Declares the Edge panel feature that preferences.isSLookSupported looks for.
		shadowOf(s.app.getPackageManager()).setSystemFeature("com.sec.feature.cocktailpanel", true);
	}

	private void update() {
		s.deliver(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE).setPackage(s.app.getPackageName())
				.putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_IDS, new int[] {7}));
	}

	private void visibility(int visibility) {
		s.deliver(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_VISIBILITY_CHANGED).setPackage(s.app.getPackageName())
				.putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_ID, 7)
				.putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_VISIBILITY, visibility));
	}

	private RemoteViews panel() {
		return SlookCocktailManager.getInstance(s.app).getCocktail(7);
	}

	private String panelText() {
		return Sender.text(s.apply(panel()), R.id.text);
	}

	@Test
	public void noDataSaysWhetherASendingAppIsInstalled() {
		edgePanel();
		update();
		assertEquals(R.layout.icon_cocktail_no_data, panel().getLayoutId());
		assertEquals(s.app.getString(R.string.no_data_not_installed), Sender.text(s.apply(panel()), R.id.id_text));
		// With no sending package installed, no broadcast whose action starts with
		// ccc71.at.register. has gone out.
		assertTrue(shadowOf(s.app).getBroadcastIntents().stream().noneMatch(i -> i.getAction().startsWith("ccc71.at.register.")));

		PackageInfo sender = new PackageInfo();
		sender.packageName = "ccc71.pmw";
		// Installing the package "ccc71.pmw" turns the text to "waiting". The next update sends
		// the register broadcast carrying this app's package name and leaves only-feed set.
		shadowOf(s.app.getPackageManager()).installPackage(sender);
		update();
		assertEquals(s.app.getString(R.string.no_data_waiting), Sender.text(s.apply(panel()), R.id.id_text));
		List<Intent> sent = shadowOf(s.app).getBroadcastIntents();
		Intent register = sent.get(sent.size() - 1);
		assertEquals("ccc71.at.register.pmw_notification", register.getAction());
		assertEquals(s.app.getPackageName(), register.getStringExtra("ccc71.at.packagename"));
		assertTrue(preferences.getOnlyFeed(s.app));
	}

	@Test
	public void speedsShowWhileThePanelIsVisible() {
		edgePanel();
		// Level 5 is 5 × 1024 B/s out and 0 in, shown as "Out 5.00KB/s" with a 5.00KB/s total and
		// the level-5 icon once the update pushes the panel.
		s.send("Network", 5);
		update();
		assertEquals(R.layout.icon_cocktail_standard, panel().getLayoutId());
		assertEquals("In 0.00KB/s - Out 5.00KB/s (5.00KB/s)", panelText());
		assertEquals(R.drawable.net_lcd_level_5, shadowOf(((ImageView) s.apply(panel()).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		// Before the host reports the panel visible, speed 6 is not pushed; visibility 1 brings
		// the latest speed in, and speed 7 then shows directly.
		s.send("Network", 6);
		assertEquals("In 0.00KB/s - Out 5.00KB/s (5.00KB/s)", panelText());
		visibility(1);
		assertEquals("In 0.00KB/s - Out 6.00KB/s (6.00KB/s)", panelText());
		s.send("Network", 7);
		assertEquals("In 0.00KB/s - Out 7.00KB/s (7.00KB/s)", panelText());
		// After visibility 0, speed 8 no longer reaches the panel, which keeps 7.
		visibility(0);
		s.send("Network", 8);
		assertEquals("In 0.00KB/s - Out 7.00KB/s (7.00KB/s)", panelText());
	}

	@Test
	public void theFirstSpeedsReachThePanelOnlyOnADeviceWithOne() {
		// Without the feature, an update followed by speeds leaves the no-data layout in place.
		update();
		s.send("Network", 5);
		assertEquals(R.layout.icon_cocktail_no_data, panel().getLayoutId());

		// A new Sender resets the receiver's statics, including cocktail_first; with the feature
		// now declared, the same first send switches the panel to the standard layout.
		Sender restarted = new Sender();
		edgePanel();
		restarted.send("Network", 5);
		assertEquals(R.layout.icon_cocktail_standard, panel().getLayoutId());
	}

	@Test
	public void theGraphShowsWithItsLegend() {
		edgePanel();
		// commit rather than apply, so the flags are stored before the send reads them.
		s.prefs().putBoolean("notification_graph", true).putBoolean("notification_legend", true).commit();
		s.send("Network", 2);
		s.send("Network", 4);
		update();
		View v = s.apply(panel());
		assertEquals(R.layout.icon_cocktail_custom, panel().getLayoutId());
		// The panel shows the very Bitmap held in notification's static, not a copy.
		assertSame(notification.bitmap, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.image)).getDrawable()).getBitmap());
		// The legend's min and max are the lowest and highest of the two levels sent, 2 and 4
		// KB/s.
		assertEquals("2.00KB/s", Sender.text(v, R.id.text_min));
		assertEquals("4.00KB/s", Sender.text(v, R.id.text_max));
		assertEquals("In 0.00KB/s - Out 4.00KB/s (4.00KB/s)", Sender.text(v, R.id.text));
	}
}
