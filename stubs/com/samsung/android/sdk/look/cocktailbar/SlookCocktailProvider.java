/*
 * Stand-in for the Edge panel SDK's provider, which no registry here serves. It turns the panel's
 * broadcasts into onUpdate and onVisibilityChanged, and binds the updated panels to the receiver.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Update broadcasts whose id array is missing or empty are dropped before any binding or onUpdate,
 * while visibility broadcasts always reach onVisibilityChanged, with 0 for absent extras.
 */
public class SlookCocktailProvider extends BroadcastReceiver {
	public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
	public static final String ACTION_COCKTAIL_VISIBILITY_CHANGED = "com.samsung.android.cocktail.action.COCKTAIL_VISIBILITY_CHANGED";
	public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";
	public static final String EXTRA_COCKTAIL_ID = "cocktailId";
	public static final String EXTRA_COCKTAIL_VISIBILITY = "cocktailVisibility";

	@Override
	public void onReceive(Context context, Intent intent) {
		SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
		if (ACTION_COCKTAIL_UPDATE.equals(intent.getAction())) {
			int[] ids = intent.getIntArrayExtra(EXTRA_COCKTAIL_IDS);
			if (ids != null && ids.length != 0) {
				manager.bind(new ComponentName(context, getClass()), ids);
				onUpdate(context, manager, ids);
			}
		} else if (ACTION_COCKTAIL_VISIBILITY_CHANGED.equals(intent.getAction())) {
			onVisibilityChanged(context, intent.getIntExtra(EXTRA_COCKTAIL_ID, 0),
					intent.getIntExtra(EXTRA_COCKTAIL_VISIBILITY, 0));
		}
	}

	public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
	}

	public void onVisibilityChanged(Context context, int cocktailId, int visibility) {
	}
}
