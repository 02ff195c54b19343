package com.solladex.crackscreen;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.solladex.crackscreen.service.CrackScreenService;
import com.solladex.crackscreen.util.AppRater;
import com.solladex.crackscreen.util.Constants;
import com.solladex.crackscreen.util.IntroDialog;
import com.solladex.crackscreen.util.Settings;

/**
 * The launcher: the settings screen with the Start and Stop entries, and the intro and rate dialogs.
 */
public class MainActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Settings.applyPrimaryBackground(this, getListView());

		// The rate prompt counts launches only once the intro is gone for good.
		if (IntroDialog.getInstance().shouldShowIntro(this))
			AppRater.getInstance().shouldShowRatePrompt(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Start reloads Settings before broadcasting, so the trigger handling reads the choices
		// just edited on this screen.
		if ("start".equals(preference.getKey())) {
			Settings.load(this);
			sendBroadcast(new Intent(Constants.TRIGGER_BROADCAST));
		} else if ("stop".equals(preference.getKey())) {
			stopService(new Intent(this, CrackScreenService.class));
		}
		// Every click still goes to the superclass, so the other entries open and toggle as usual.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
