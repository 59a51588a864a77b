/*
 * Chooses white or black by weighted brightness. Pure red gives 0.299 × 255 ≈ 76, which is below
 * 150, so white.
 */
package app.core.util;

import android.graphics.Color;

public class ColorUtils {
	/** White on a dark color, black on a light one. */
	public static int getForegroundColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance < 150 ? Color.WHITE : Color.BLACK;
	}
}
