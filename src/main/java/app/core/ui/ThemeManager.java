/*
 * Reads the look from the app's resources on every call: dark_theme as a boolean, and
 * action_bar_bg into a new ThemeConfig.
 */
package app.core.ui;

import android.content.Context;

import com.tally.erp.training.R;

/** The app's look, from its settings. */
public class ThemeManager {
	private final Context context;

	public ThemeManager(Context context) {
		this.context = context;
	}

	public boolean isDarkTheme() {
		return context.getResources().getBoolean(R.bool.dark_theme);
	}

	public ThemeConfig getThemeConfig() {
		ThemeConfig config = new ThemeConfig();
		config.ActionBarBgColor = context.getResources().getColor(R.color.action_bar_bg);
		return config;
	}

	public static class ThemeConfig {
		public int ActionBarBgColor;
	}
}
