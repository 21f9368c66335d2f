/*
 * Reads the user's notification settings from the app's default SharedPreferences, one key per
 * setting, with a fixed default when the key is missing. Flags default to false, most colours to
 * notification's static defaults, the stroke to 2, and trigger levels to Integer.MAX_VALUE. Every
 * getter goes through getPrefs, which fetches the preferences again and stores them in the public
 * sharedPrefs static. It also checks whether a package is installed and whether the device
 * declares the Edge panel feature.
 */
package ccc71.at.icons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * The user's settings, one key each in the default shared preferences; a missing key gives the
 * default.
 */
public class preferences {
	/**
	 * Holds whatever getPrefs fetched last and stays null until any getter or setter runs.
	 */
	public static SharedPreferences sharedPrefs = null;
	public static boolean isLight = false;

	private static final String PREFSKEY_GRAPH = "notification_graph";
	private static final String PREFSKEY_LEGEND = "notification_legend";
	private static final String PREFSKEY_PERSISTENT = "notification_persistent";
	private static final String PREFSKEY_GRAPH_COLOR = "notification_graph_color";
	private static final String PREFSKEY_GRAPH_COLOR2 = "notification_graph_color2";
	private static final String PREFSKEY_ICON_COLOR = "notification_icon_color";
	private static final String PREFSKEY_BACK_COLOR = "notification_back_color";
	private static final String PREFSKEY_GRAPH_STROKE = "notification_graph_stroke";
	private static final String PREFSKEY_HIDE_ICON = "notification_hide_icon";
	private static final String PREFSKEY_ONLY_FEED = "notification_only_feed";
	/**
	 * The trigger and sound keys are prefixes; the trigger number is appended, so trigger 0 reads
	 * notification_trigger_level_0, as NotificationTest writes it.
	 */
	private static final String PREFSKEY_TRIGGER_LEVEL = "notification_trigger_level_";
	private static final String PREFSKEY_TRIGGER_SOUND = "notification_trigger_sound_";

	// The Edge panel's devices declare this feature.
	private static final String FEATURE_COCKTAIL_PANEL = "com.sec.feature.cocktailpanel";

	/**
	 * Fetches on every call and overwrites sharedPrefs, so callers can pass any Context and no
	 * earlier call is required.
	 */
	private static SharedPreferences getPrefs(Context ctx) {
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPrefs;
	}

	public static boolean getGraphEnabled(Context ctx) {
		return getPrefs(ctx).getBoolean(PREFSKEY_GRAPH, false);
	}

	public static boolean getLegendEnabled(Context ctx) {
		return getPrefs(ctx).getBoolean(PREFSKEY_LEGEND, false);
	}

	public static boolean getPersistent(Context ctx) {
		return getPrefs(ctx).getBoolean(PREFSKEY_PERSISTENT, false);
	}

	public static int getGraphColor(Context ctx) {
		// When the key is absent, the default is notification's static graph_color, read at the
		// time of the call.
		return getPrefs(ctx).getInt(PREFSKEY_GRAPH_COLOR, notification.graph_color);
	}

	public static int getGraphColor2(Context ctx) {
		return getPrefs(ctx).getInt(PREFSKEY_GRAPH_COLOR2, notification.graph_color2);
	}

	/**
	 * 0 means no colour of its own, so the graph colour is used.
	 */
	public static int getIconColor(Context ctx) {
		return getPrefs(ctx).getInt(PREFSKEY_ICON_COLOR, 0);
	}

	public static int getBackColor(Context ctx) {
		return getPrefs(ctx).getInt(PREFSKEY_BACK_COLOR, notification.back_color);
	}

	public static int getGraphStroke(Context ctx) {
		return getPrefs(ctx).getInt(PREFSKEY_GRAPH_STROKE, 2);
	}

	public static boolean getHideIcon(Context ctx) {
		return getPrefs(ctx).getBoolean(PREFSKEY_HIDE_ICON, false);
	}

	public static boolean getOnlyFeed(Context ctx) {
		return getPrefs(ctx).getBoolean(PREFSKEY_ONLY_FEED, false);
	}

	/**
	 * Same result as getOnlyFeed.
	 */
	public static boolean isOnlyFeedSet(Context ctx) {
		return getOnlyFeed(ctx);
	}

	/**
	 * Only ever writes true; apply writes to disk asynchronously, but later reads through the same
	 * SharedPreferences see the value at once, as EdgePanelTest relies on.
	 */
	public static void setOnlyFeed(Context ctx) {
		getPrefs(ctx).edit().putBoolean(PREFSKEY_ONLY_FEED, true).apply();
	}

	/**
	 * Levels 0 and 1; by default no level is above it, so it never fires.
	 */
	public static int getTriggerLevel(Context ctx, int trigger) {
		return getPrefs(ctx).getInt(PREFSKEY_TRIGGER_LEVEL + trigger, Integer.MAX_VALUE);
	}

	/**
	 * The ringtone's URI, or null to vibrate instead.
	 */
	public static String getTriggerSound(Context ctx, int trigger) {
		return getPrefs(ctx).getString(PREFSKEY_TRIGGER_SOUND + trigger, null);
	}

	public static boolean isInstalled(Context ctx, String package_name) {
		try {
			// Flags 0 request no extra data; only the throw for an unknown name matters, and it
			// turns into false.
			ctx.getPackageManager().getPackageInfo(package_name, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSLookSupported(Context ctx) {
		// Looks only at the feature list, not at whether any panel library is present.
		return ctx.getPackageManager().hasSystemFeature(FEATURE_COCKTAIL_PANEL);
	}
}
