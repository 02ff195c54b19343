/*
 * Tests the country code fallback in AppUtils, the publisher segment read from the package name,
 * and the AppRater rules kept in the "apprater" preferences. JUnit builds a fresh instance, with a
 * new plain activity, for each test. showAndTap drives the prompt to its first showing and clicks
 * one button.
 */
package com.solladex.crackscreen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.solladex.crackscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The helpers and the rules of the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private void showAndTap(int id) {
		// The first launch is backdated a day and a second, so only the launch count holds the
		// prompt back: three calls return false and the fourth shows the dialog.
		prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY - 1000).commit();
		for (int i = 0; i < 3; i++)
			assertFalse(AppRater.getInstance().shouldShowRatePrompt(activity));
		assertTrue(AppRater.getInstance().shouldShowRatePrompt(activity));
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void countryCodeFallsBackFromSimToNetworkToLocale() {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// The SIM country is lowercased. An empty SIM falls back to the network country on GSM,
		// while a CDMA phone skips the network and uses the locale's country.
		tm.setSimCountryIso("DE");
		assertEquals("de", AppUtils.getCountryCode(activity));

		tm.setSimCountryIso("");
		tm.setNetworkCountryIso("FR");
		tm.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		assertEquals("fr", AppUtils.getCountryCode(activity));

		tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertEquals(activity.getResources().getConfiguration().locale.getCountry().toLowerCase(), AppUtils.getCountryCode(activity));
	}

	@Test
	public void publisherIsTheSegmentAfterCom() {
		// For the package com.solladex.crackscreen both helpers return the segment right after
		// com.
		assertEquals("solladex", Settings.getPackageSuffix(activity));
		assertEquals("solladex", Constants.getPubName(activity));
	}

	@Test
	public void ratePromptLaterResetsTheCountAndHappyOpensTheMarket() {
		showAndTap(R.id.button_later);
		// Later resets launch_count to 0, so the prompt again needs four calls. Happy opens the
		// market, sets dontshowagain, and a later call returns false without raising the count
		// past 4.
		assertEquals(0, prefs.getLong("launch_count", -1));
		assertFalse(prefs.getBoolean("dontshowagain", false));

		showAndTap(R.id.button_happy);
		assertEquals("market://details?id=com.solladex.crackscreen", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertFalse(AppRater.getInstance().shouldShowRatePrompt(activity));
		assertEquals(4, prefs.getLong("launch_count", -1));
	}

	@Test
	public void ratePromptWaitsADayFromTheFirstLaunchAndNeverStopsIt() {
		// Without a first-launch date a day old, five calls stay false; app_launched on the
		// crackscreen package's AppRater also returns false four times on cleared preferences.
		for (int i = 0; i < 5; i++)
			assertFalse(AppRater.getInstance().shouldShowRatePrompt(activity));
		prefs.edit().clear().commit();
		for (int i = 0; i < 4; i++)
			assertFalse(com.solladex.crackscreen.AppRater.getAppRater().app_launched(activity));

		prefs.edit().clear().commit();
		// Never sets dontshowagain, after which the prompt is refused.
		showAndTap(R.id.button_never);
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertFalse(AppRater.getInstance().shouldShowRatePrompt(activity));
	}
}
