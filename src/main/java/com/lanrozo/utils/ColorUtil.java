package com.lanrozo.utils;

import android.graphics.Color;
import android.util.Log;

import java.util.Locale;

/**
 * Turns the colour names of panel elements ("white", "MAGENTA", "#FF0000" or "FF0000") into colour ints.
 */
public class ColorUtil {
	private final static String LOG_TAG = ColorUtil.class.getSimpleName();

	public static int ColorByName(String name) {
		String color = name == null ? "" : name.trim().toLowerCase(Locale.US);
		if (color.isEmpty()) {
			Log.w(LOG_TAG, "Unknown color " + name + ", using white");
			return Color.WHITE;
		}
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			// Not a known name: try it as hex digits without the '#'
		}
		try {
			return Color.parseColor("#" + color);
		} catch (IllegalArgumentException e) {
			Log.w(LOG_TAG, "Unknown color " + name + ", using white");
			return Color.WHITE;
		}
	}
}
