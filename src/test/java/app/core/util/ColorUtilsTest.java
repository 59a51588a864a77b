/*
 * Checks both sides of the 150 threshold: 0xFF3F51B5 weighs about 87 and gives white, yellow
 * weighs about 226 and gives black.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The foreground on the action bar's color, which picks the tint of the menu icons. */
@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {
	@Test
	public void darkColorsTakeWhiteAndLightOnesBlack() {
		assertEquals(Color.WHITE, ColorUtils.getForegroundColor(0xFF3F51B5));
		assertEquals(Color.BLACK, ColorUtils.getForegroundColor(Color.YELLOW));
	}
}
