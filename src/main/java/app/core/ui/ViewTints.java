/*
 * mutate gives this item its own copy of the drawable's state, so other users of the same icon
 * keep their color when it is tinted.
 */
package app.core.ui;

import android.content.Context;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

public class ViewTints {
	/** Tints the item's icon with the given color resource. */
	public static void tintMenuItem(Context context, MenuItem item, int colorResId) {
		item.getIcon().mutate().setTint(ContextCompat.getColor(context, colorResId));
	}
}
