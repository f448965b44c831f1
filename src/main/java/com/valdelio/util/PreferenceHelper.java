/*
 * Reads and writes the two app-wide settings in one private preferences file. Each getter falls
 * back to a default when its key is absent: the default theme style, or a sensitivity of 16. Each
 * setter writes its value through at once.
 */
package com.valdelio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelio.R;

/**
 * App-wide settings: the theme (a style id) and the shake sensitivity (13, 16, 19 or 22).
 */
public class PreferenceHelper {
	private static final String NAME = "setting";
	private static final String THEME = "theme";
	private static final String SENSITIVITY = "sensitivity";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getTheme(Context context) {
		return prefs(context).getInt(THEME, R.style.AppTheme_Default);
	}

	public static void setTheme(Context context, int theme) {
		// commit writes synchronously, so a getter called straight after sees the new value.
		prefs(context).edit().putInt(THEME, theme).commit();
	}

	public static int getSensitivity(Context context) {
		return prefs(context).getInt(SENSITIVITY, 16);
	}

	public static void setSensitivity(Context context, int sensitivity) {
		prefs(context).edit().putInt(SENSITIVITY, sensitivity).commit();
	}
}
