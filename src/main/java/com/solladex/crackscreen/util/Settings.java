/*
 * Holds the app's preferences as static fields, so the receiver, service and overlay view can read
 * them without passing them around. load reads the default shared preferences, maps the stored
 * style indexes to sound and drawable resource ids, and reads the display size. These fields hold
 * their defaults until load or readScreenSize has run.
 */
package com.solladex.crackscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solladex.crackscreen.R;

public class Settings {

	public static boolean vibrateEnabled;
	public static boolean soundEnabled;
	public static boolean fixedOverlay;
	public static boolean asService;
	public static int soundResId;
	public static int triggerIndex;
	public static int serviceTriggerIndex;
	public static int crackDrawableId;
	public static int crackStyle;
	public static int screenHeight;
	public static int screenWidth;
	/**
	 * Cached lazily by the overlay view on its first vibrate.
	 */
	public static Vibrator vibrator;
	private static int soundStyleIndex;

	public static void load(Context context) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

		vibrateEnabled = settings.getBoolean("vibrate_checkbox", true);
		soundEnabled = settings.getBoolean("sound_checkbox", true);
		// List values are stored as strings and parsed here; a non-numeric string throws
		// NumberFormatException.
		soundStyleIndex = Integer.parseInt(settings.getString(
				"sound_effects_style_index",
				"1"));
		crackStyle = Integer.parseInt(settings.getString("cracked_style_index",
				"1"));
		fixedOverlay = settings.getBoolean("fixed_checkbox", true);

		asService = settings.getBoolean("as_service_checkbox", true);
		triggerIndex = Integer.parseInt(settings.getString("trigger_index", "0"));
		serviceTriggerIndex = Integer.parseInt(settings.getString("trigger_service_index", "0"));

		// Index 1 and any unknown value both map to glass_break_3; only 2 chooses the other sound.
		switch (soundStyleIndex) {
		case 1:
			soundResId = R.raw.glass_break_3;
			break;
		case 2:
			soundResId = R.raw.screen_brake_1;
			break;
		default:
			soundResId = R.raw.glass_break_3;
			break;
		}

		// Style indexes do not follow the file numbers: 1 gives cracked_glass_3, 2 gives 4, 3
		// gives 1, 4 gives 2, and unknown values fall back to style 1's drawable.
		switch (crackStyle) {
		case 1:
			crackDrawableId = R.drawable.cracked_glass_3;
			break;
		case 2:
			crackDrawableId = R.drawable.cracked_glass_4;
			break;
		case 3:
			crackDrawableId = R.drawable.cracked_glass_1;
			break;
		case 4:
			crackDrawableId = R.drawable.cracked_glass_2;
			break;
		default:
			crackDrawableId = R.drawable.cracked_glass_3;
			break;
		}

		readScreenSize(context);
	}

	public static void readScreenSize(Context context) {
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Size in pixels for the orientation at the time of the call.
		screenWidth = display.getWidth();  // deprecated
		screenHeight = display.getHeight();  // deprecated
	}

	public static String getPackageSuffix(Context context) {

		final String pkg = context.getPackageName();
		// Takes the text between the first "com." and the next dot, e.g. "com.example.app" gives
		// "example"; if no dot follows, the second substring throws.
		String suffix = pkg.substring(pkg.indexOf("com.") + 4);
		suffix = suffix.substring(0, suffix.indexOf("."));

		return suffix;
	}

	public static void applyPrimaryBackground(Context context, ViewGroup viewGroup) {
		viewGroup.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
	}
}
