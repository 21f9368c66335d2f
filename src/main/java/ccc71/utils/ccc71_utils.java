/*
 * Holds two kinds of helpers: one clamps colour channel adjustments, and the other opens a URL in
 * whatever activity handles a view intent.
 */
package ccc71.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import java.lang.reflect.Method;

public class ccc71_utils {
	/**
	 * Subtracts rgb_lower from each nonzero channel and clamps the result to 0..255; zero channels
	 * stay zero, and a negative rgb_lower lightens. a_lower is subtracted from alpha, clamped the
	 * same way.
	 */
	public static int getLowerColor(int color, int rgb_lower, int a_lower) {
		// Example: getLowerColor(0xFF3655B3, -0x50, 0) gives 0xFF86A5FF, because blue's 0x103 is
		// clamped to 0xFF.
		int r = Color.red(color) != 0 ? (Color.red(color)-rgb_lower) : 0;
		int g = Color.green(color) != 0 ? (Color.green(color)-rgb_lower) : 0;
		int b = Color.blue(color) != 0 ? (Color.blue(color)-rgb_lower) : 0;
		r = (r < 0) ? 0 : r > 255 ? 255 : r;
		g = (g < 0) ? 0 : g > 255 ? 255 : g;
		b = (b < 0) ? 0 : b > 255 ? 255 : b;
		int a = Color.alpha(color) - a_lower;
		a = (a < 0) ? 0 : a > 255 ? 255 : a;
		return Color.argb(a, r, g, b);
	}
	
	@SuppressLint({ "NewApi", "DefaultLocale" })
	public static void showUrl(Context ctx, String url) {
		showUrl(ctx, url, null);
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	public static void showUrl(Context ctx, String url, String type) {
		// Builds and starts the view intent by reflection. Every exception is caught and dropped,
		// so a bad URL or a missing handler fails silently.
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			Method m;
			if (type != null) {
				m = i.getClass().getDeclaredMethod("setDataAndType", Uri.class, String.class);
				m.invoke(i, Uri.parse(url), type);
			} else {
				m = i.getClass().getDeclaredMethod("setData", Uri.class);
				m.invoke(i, Uri.parse(url));
			}
			m = i.getClass().getDeclaredMethod("setFlags", int.class);
			// FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity, such
			// as the application context.
			m.invoke(i, Intent.FLAG_ACTIVITY_NEW_TASK);
			// getMethod searches public methods including inherited ones, so any Context subclass
			// resolves its startActivity(Intent).
			m = ctx.getClass().getMethod("startActivity", i.getClass());
			m.invoke(ctx, i);
		} catch (Exception e) {
		}
	}
}
