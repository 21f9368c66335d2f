/*
 * Stand-in for the Edge panel SDK's manager and the device's panels, which no registry here
 * serves. One per application; it keeps which panels are bound to which provider and what each
 * panel shows, so that it can be read back.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.util.SparseArray;
import android.widget.RemoteViews;

import java.util.HashMap;

public class SlookCocktailManager {
	private static SlookCocktailManager instance = null;

	private final Context context;
	private final HashMap<ComponentName, int[]> bound = new HashMap<>();
	private final SparseArray<RemoteViews> shown = new SparseArray<>();

	private SlookCocktailManager(Context context) {
		this.context = context;
	}

	public static synchronized SlookCocktailManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new SlookCocktailManager(app);
		return instance;
	}

	synchronized void bind(ComponentName provider, int[] cocktailIds) {
		bound.put(provider, cocktailIds.clone());
	}

	public synchronized int[] getCocktailIds(ComponentName provider) {
		int[] ids = bound.get(provider);
		return ids == null ? new int[0] : ids.clone();
	}

	public synchronized void updateCocktail(int cocktailId, RemoteViews views) {
		shown.put(cocktailId, views);
	}

	/**
	 * What the panel shows now, or null before its first update.
	 */
	public synchronized RemoteViews getCocktail(int cocktailId) {
		return shown.get(cocktailId);
	}
}
