/*
 * Robolectric tests of the launcher screen. launch resolves the package's launch intent, checks
 * that it targets MainActivity, builds the activity through setup and idles the main looper so
 * that work posted during creation runs. click finds a preference row by key in the root adapter
 * and clicks it. The tests cover the keys and values Settings.load reads, Start setting the
 * service alarm, Stop removing the overlay, and the intro and rate dialogs. Those dialogs keep
 * their state in the "intro" and "apprater" shared preference files.
 */
package com.solladex.crackscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.solladex.crackscreen.service.CrackScreenService;
import com.solladex.crackscreen.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The app as launched from its launcher entry: settings, Start and Stop, the intro and rate dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The service keeps its overlay in a static field, so one left over from another test
		// would skew the overlay counts.
		CrackScreenService.overlayView = null;
	}

	static MainActivity launch(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void click(MainActivity activity, String key) {
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		// Every row whose key matches is clicked; an unknown key clicks nothing and fails nowhere
		// here.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey()))
				activity.getListView().performItemClick(null, i, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences(name, 0);
	}

	@Test
	public void launcherShowsSettingsOnPrimaryColour() {
		MainActivity activity = launch(app);

		assertNotNull(activity.findPreference("start"));
		assertNotNull(activity.findPreference("trigger_service_index"));
		// The list background must be a ColorDrawable holding the primary colour, or the cast
		// fails.
		assertEquals(app.getColor(R.color.primary), ((ColorDrawable) activity.getListView().getBackground()).getColor());
	}

	@Test
	public void settingsWriteTheKeysThatLoadReads() {
		MainActivity activity = launch(app);
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
		// The first launch writes the preference defaults: all four checkboxes true, both styles
		// "1" and both delays "0". The list values are strings that Settings.load parses.
		for (String key : new String[] { "as_service_checkbox", "fixed_checkbox", "sound_checkbox", "vibrate_checkbox" })
			assertTrue(key, stored.getBoolean(key, false));
		assertEquals("1", stored.getString("sound_effects_style_index", null));
		assertEquals("1", stored.getString("cracked_style_index", null));
		assertEquals("0", stored.getString("trigger_index", null));
		assertEquals("0", stored.getString("trigger_service_index", null));
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(((ListPreference) activity.findPreference("sound_effects_style_index")).getEntryValues()));
		assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(((ListPreference) activity.findPreference("cracked_style_index")).getEntryValues()));
		for (String key : new String[] { "trigger_index", "trigger_service_index" })
			assertEquals(Arrays.asList("0", "5", "15", "30", "60", "120", "300"), Arrays.asList(((ListPreference) activity.findPreference(key)).getEntryValues()));

		// Clicking the checked box stores false, and a fresh load reads it.
		click(activity, "vibrate_checkbox");
		Settings.load(app);
		assertFalse(Settings.vibrateEnabled);
	}

	@Test
	public void startEntrySetsTheAlarmForTheService() {
		MainActivity activity = launch(app);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		long since = System.currentTimeMillis();
		// The defaults are service mode and delay 0. The alarm targets the service and falls due
		// within the one-millisecond window; a second read returns null, so only one alarm was
		// set.
		click(activity, "start");

		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		CrackTest.assertDueIn(1, since, alarm);
		assertEquals(CrackScreenService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void stopEntryStopsTheServiceAndItsOverlay() {
		ServiceController<CrackScreenService> service = Robolectric.buildService(CrackScreenService.class).create().startCommand(0, 1);
		assertEquals(1, CrackTest.overlays(app).size());

		// stopService is only recorded by Robolectric, so destroy is driven by hand; it must
		// remove the overlay window and clear the static field.
		click(launch(app), "stop");
		assertEquals(CrackScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();

		assertTrue(CrackTest.overlays(app).isEmpty());
		assertNull(CrackScreenService.overlayView);
	}

	@Test
	public void introShowsUntilGetAppOpensTheStore() {
		launch(app);
		Dialog intro = ShadowDialog.getLatestDialog();
		assertTrue(intro.isShowing());

		// Get App sends an ACTION_VIEW store intent and closes the intro. The shown count stays at
		// 1 on the next launch, so the intro does not return.
		tap(intro, R.id.button_get_app);

		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.solladex.softshopper", store.getDataString());
		assertFalse(intro.isShowing());
		launch(app);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void introExitClosesTheAppAndNeverStopsTheIntro() {
		MainActivity activity = launch(app);
		// Exit finishes the activity but leaves dont_show_intro unset, so the second launch shows
		// the intro again. Never sets the flag, and the third launch brings the shown count to
		// only 2.
		tap(ShadowDialog.getLatestDialog(), R.id.button_exit);
		assertTrue(activity.isFinishing());
		assertFalse(prefs("intro").getBoolean("dont_show_intro", false));

		launch(app);
		tap(ShadowDialog.getLatestDialog(), R.id.button_never);
		assertTrue(prefs("intro").getBoolean("dont_show_intro", false));
		launch(app);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void appRowThatCannotOpenTheStoreShowsAToast() {
		// With activity checking on, a start for an intent that nothing resolves fails. Tapping
		// the app row then shows the "Error!" toast, yet the intro is still marked not to show.
		shadowOf(app).checkActivities(true);
		launch(app);

		tap(ShadowDialog.getLatestDialog(), R.id.layout_app);

		assertEquals("Error!", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs("intro").getBoolean("dont_show_intro", false));
	}

	@Test
	public void fourthLaunchAfterTheIntroShowsRateDialogAndSadSendsFeedback() {
		launch(app);
		tap(ShadowDialog.getLatestDialog(), R.id.button_never);
		// The first launch is backdated 25 hours, past the one-day wait. After Never, three more
		// launches show no rate dialog and the fourth does.
		prefs("apprater").edit().putLong("date_firstlaunch", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
		for (int i = 0; i < 3; i++)
			launch(app);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		launch(app);
		Dialog rate = ShadowDialog.getLatestDialog();
		assertNotNull(rate.findViewById(R.id.button_sad));
		// Sad starts a mail intent, sets dontshowagain and shows the feedback toast.
		tap(rate, R.id.button_sad);

		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals("mailto:info@example.com?subject=Crack Screen (com.solladex.crackscreen)&body=", mail.getDataString());
		assertTrue(prefs("apprater").getBoolean("dontshowagain", false));
		assertEquals(app.getString(R.string.feedback_string), ShadowToast.getTextOfLatestToast());
	}
}
