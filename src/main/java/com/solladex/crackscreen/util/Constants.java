/*
 * Holds the app's shared settings as static fields. initPrefs reads the default preferences, turns
 * the sound and crack style numbers into resource ids, and records the screen size. CrackView, the
 * service and the trigger receiver read these fields, so their values match the preferences only
 * after initPrefs has run in the process.
 */
package com.solladex.crackscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.solladex.crackscreen.R;

public class Constants {
	
	// preference keys
	public static final String AS_SERVICE_KEY="as_service_checkbox";
	public static final String FIXED_KEY="fixed_checkbox";
	public static final String BLUR_KEY="blur_checkbox";
	public static final String SOUND_KEY="sound_checkbox";
	public static final String VIBRATE_KEY="vibrate_checkbox";
	public static final String SOUND_STYLE_KEY="sound_effects_style_index";
	public static final String CRACKED_STYLE_KEY="cracked_style_index";
	public static final String TRIGGER_KEY="trigger_index";
	public static final String TRIGGER_SERVICE_KEY="trigger_service_index";
	
	public static final String TRIGGER_BROADCAST="com.solladex.crackscreen.trigger.broadcast";
	
	public static boolean isVibrate;
	public static boolean isSound;
	private static int soundStylePref;
	public static int crackedStylePref;
	public static boolean fixedPref;
	public static boolean asService;
	static public int triggerPref;
	static public int triggerServicePref;
	
	public static int screenW;
	public static int screenH;
	
	public static Vibrator vibrator;
	
	public static int soundStyleId;
	public static int crackedDrawableId;
	
	public static void initPrefs(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		isVibrate = prefs.getBoolean(VIBRATE_KEY, true);
		isSound = prefs.getBoolean(SOUND_KEY, true);
		// List preferences are stored as strings, and a non-numeric stored value makes parseInt
		// throw NumberFormatException.
		soundStylePref = Integer.parseInt(prefs.getString(SOUND_STYLE_KEY, "1"));
		crackedStylePref = Integer.parseInt(prefs.getString(CRACKED_STYLE_KEY, "1"));
		fixedPref = prefs.getBoolean(FIXED_KEY, true);
		asService = prefs.getBoolean(AS_SERVICE_KEY, true);
		triggerPref = Integer.parseInt(prefs.getString(TRIGGER_KEY, "0"));
		triggerServicePref = Integer.parseInt(prefs.getString(TRIGGER_SERVICE_KEY, "0"));
		
		// convert sound to id
		switch(soundStylePref){
		case 2:
			soundStyleId = R.raw.screen_brake_1;
			break;
		default:
			soundStyleId = R.raw.glass_break_3;
		}
		
		// convert crack to id
		switch(crackedStylePref){
		case 2:
			crackedDrawableId = R.drawable.cracked_glass_4;
			break;
		case 3:
			crackedDrawableId = R.drawable.cracked_glass_1;
			break;
		case 4:
			crackedDrawableId = R.drawable.cracked_glass_2;
			break;
		default:
			crackedDrawableId = R.drawable.cracked_glass_3;
		}
		
		initializeScreenSize(context);
	}

	public static void initializeScreenSize(Context context) {
		WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
		Display display = window.getDefaultDisplay();
		// The size comes from the default display, and CrackView uses it to scale the full-screen
		// crack bitmap.
		screenW = display.getWidth();
		screenH = display.getHeight(); 
	}

	public static String getPubName(Context context) {
		String publisher = context.getPackageName();
		// Takes the segment after the first "com.". For a package "com.example.app" the start
		// index is 4, the rest is "example.app", and cutting at the next dot returns "example".
		int startIndex = publisher.indexOf("com.") + 4;
		publisher = publisher.substring(startIndex);
		publisher = publisher.substring(0, publisher.indexOf("."));
		return publisher;
	}
}
