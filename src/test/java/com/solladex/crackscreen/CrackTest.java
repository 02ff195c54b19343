/*
 * Robolectric tests for the crack prank. The trigger broadcast sets an alarm whose pending intent
 * starts either the full-screen activity or the overlay service, depending on the stored mode.
 * Started twice, the service still holds one overlay window. The first touch on the glass vibrates
 * and plays the chosen sound, and Settings.load maps stored preferences to resources. Settings
 * fields and CrackScreenService.overlayView are static and outlive a single test, so setUp clears
 * them. Drawing is checked by rendering a view onto a shadow canvas and matching the text
 * description it records.
 */
package com.solladex.crackscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.crackscreen.service.CrackScreenService;
import com.solladex.crackscreen.util.Constants;
import com.solladex.crackscreen.util.Settings;
import com.solladex.crackscreen.view.CrackOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** The trigger, the overlay in both modes and the touch on the glass. */
@RunWith(RobolectricTestRunner.class)
public class CrackTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Static fields survive from one test to the next in the same JVM, so both are reset: each
		// test starts with no stored vibrator and no overlay view.
		Settings.vibrator = null;
		CrackScreenService.overlayView = null;
	}

	/**
	 * Collects every CrackOverlayView added to the context's window manager, read through the
	 * Robolectric window manager shadow, and skips other windows; MainActivityTest uses it as
	 * well.
	 */
	static List<View> overlays(Context context) {
		List<View> found = new ArrayList<>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (view instanceof CrackOverlayView)
				found.add(view);
		return found;
	}

	/**
	 * Writes a Boolean as a boolean and any other value as a string into the default shared
	 * preferences that Settings.load reads; commit is synchronous, so a load right after sees the
	 * value.
	 */
	private void store(String key, Object value) {
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
	}

	/** Fails unless the alarm falls due the given delay after a time between since and now. */
	static void assertDueIn(long delay, long since, ScheduledAlarm alarm) {
		// The lower bound counts from the time before the trigger and the upper bound from the
		// time after it, so any moment in between passes. Example: delay 15000, since 1000 and now
		// 1003 accept trigger times from 16000 to 16003.
		assertTrue(alarm.triggerAtTime >= since + delay && alarm.triggerAtTime <= System.currentTimeMillis() + delay);
	}

	/** Sends the trigger as the Start entry does and returns the alarm it set. */
	private ScheduledAlarm trigger() {
		// Settings.load runs first, as in the Start entry, so the static settings match the stored
		// preferences when the broadcast is handled.
		Settings.load(app);
		app.sendBroadcast(new Intent(Constants.TRIGGER_BROADCAST));
		// The broadcast is delivered on the main looper, so it must be idled before the alarm can
		// be read back.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private ServiceController<CrackScreenService> startService(Intent intent) {
		// No flags and start id 1; a second start in a test passes id 2.
		return Robolectric.buildService(CrackScreenService.class, intent).create().startCommand(0, 1);
	}

	private ActivityController<CrackScreenActivity> startActivity(Intent intent) {
		// setup drives create, start and resume, so onCreate has already set the overlay as the
		// content view.
		return Robolectric.buildActivity(CrackScreenActivity.class, intent).setup();
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	@Test
	public void triggerInActivityModeSetsAnAlarmThatShowsTheActivity() throws Exception {
		// In activity mode with the 15-second choice, the alarm is RTC_WAKEUP and falls due 15 ×
		// 1000 = 15000 ms after the trigger.
		store("as_service_checkbox", false);
		store("trigger_index", "15");

		long since = System.currentTimeMillis();
		ScheduledAlarm alarm = trigger();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertDueIn(15000, since, alarm);
		// Sending the pending intent only records the activity start on the application shadow, so
		// the test builds the activity from that recorded intent.
		alarm.operation.send();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CrackScreenActivity.class.getName(), started.getComponent().getClassName());
		CrackScreenActivity activity = startActivity(started).get();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof CrackOverlayView);
	}

	@Test
	public void alarmInServiceModeAddsOneOverlay() throws Exception {
		// With no stored preferences the defaults apply, and they are service mode, so the alarm
		// starts the service.
		trigger().operation.send();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CrackScreenService.class.getName(), started.getComponent().getClassName());

		ServiceController<CrackScreenService> service = startService(started);
		assertEquals(1, overlays(app).size());
		// The second start command must reuse the overlay held in the static field instead of
		// adding another window.
		service.startCommand(0, 2);
		assertEquals(1, overlays(app).size());
		assertSame(CrackScreenService.overlayView, overlays(app).get(0));
	}

	@Test
	public void touchPlaysSoundVibratesAndThenShowsTheCrack() {
		store("as_service_checkbox", false);
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every media source reports a 300 ms duration and no preparation delay, so shadow players
		// can start; the create listener records each player built.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		CrackScreenActivity activity = startActivity(new Intent(app, CrackScreenActivity.class)).get();
		View glass = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		// The first down is consumed; with the defaults it vibrates for 150 ms and starts one
		// player on the default sound.
		assertTrue(glass.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 60)));
		assertEquals(150, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, players.size());
		assertEquals(R.raw.glass_break_3, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		assertTrue(glass.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 45, 65)));
		// the fixed crack now shows, so the next touch passes through
		assertFalse(glass.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 60)));
		// Still one player: the touch that passed through played no second sound.
		assertEquals(1, players.size());
	}

	private static String drawn(View view) {
		// Renders into a bitmap of the screen size Settings measured; the shadow canvas describes
		// the draw calls as text.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Settings.screenWidth, Settings.screenHeight, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas).getDescription();
	}

	@Test
	public void crackShowsAtTouchPointOrFullScreenRotatedInLandscape() {
		store("as_service_checkbox", false);
		// In non-fixed mode a down alone draws nothing. After the up at (100,150) the crack is
		// drawn at (36,86), 64 up and left of the finger; a move to x 200 shifts it to 136, the
		// same offset.
		store("fixed_checkbox", false);
		Settings.load(app);
		CrackOverlayView glass = new CrackOverlayView(app);
		glass.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150));
		assertFalse(drawn(glass).contains("cracked_glass"));

		glass.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 150));
		assertTrue(drawn(glass).contains("cracked_glass_3 at (36,86)"));
		// not fixed: touches go on moving the crack
		assertTrue(glass.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 150)));
		assertTrue(drawn(glass).contains("cracked_glass_3 at (136,86)"));

		// The same view draws full screen after fixed is turned on and reloaded, so it reads
		// Settings when it draws, not when it is built.
		store("fixed_checkbox", true);
		Settings.load(app);
		assertTrue(drawn(glass).endsWith("cracked_glass_3 scaled to " + Settings.screenWidth + " x " + Settings.screenHeight + " with filter true"));
		RuntimeEnvironment.setQualifiers("+land");
		assertTrue(drawn(glass).contains("rotate -90.0"));
	}

	@Test
	public void fixedCrackBuiltInLandscapeIsScaledUprightBeforeItIsRotated() {
		// Loaded in landscape, width exceeds height; the crack is scaled to height × width, the
		// upright size, and then rotated -90 to fill the screen.
		RuntimeEnvironment.setQualifiers("+land");
		Settings.load(app);
		assertTrue(Settings.screenWidth > Settings.screenHeight);
		String drawn = drawn(new CrackOverlayView(app));
		assertTrue(drawn.contains("scaled to " + Settings.screenHeight + " x " + Settings.screenWidth));
		assertTrue(drawn.contains("rotate -90.0"));
	}

	@Test
	public void loadMapsStoredChoicesWithDefaultsAndFallbacks() {
		// Empty preferences give all four flags on, the style 1 sound and crack, and delays of 0.
		Settings.load(app);
		assertTrue(Settings.asService && Settings.fixedOverlay && Settings.soundEnabled && Settings.vibrateEnabled);
		assertEquals(R.raw.glass_break_3, Settings.soundResId);
		assertEquals(R.drawable.cracked_glass_3, Settings.crackDrawableId);
		assertEquals(0, Settings.triggerIndex);
		assertEquals(0, Settings.serviceTriggerIndex);
		assertTrue(Settings.screenWidth > 0 && Settings.screenHeight > 0);

		// Style index 1 gives cracked_glass_3, 2 gives 4, 3 gives 1 and 4 gives 2.
		int[] cracks = { R.drawable.cracked_glass_3, R.drawable.cracked_glass_4, R.drawable.cracked_glass_1, R.drawable.cracked_glass_2 };
		for (int style = 1; style <= 4; style++) {
			store("cracked_style_index", String.valueOf(style));
			Settings.load(app);
			assertEquals(cracks[style - 1], Settings.crackDrawableId);
		}
		// Sound index 2 selects screen_brake_1, and the stored string "60" is parsed to the delay
		// 60.
		store("sound_effects_style_index", "2");
		store("trigger_index", "60");
		Settings.load(app);
		assertEquals(R.raw.screen_brake_1, Settings.soundResId);
		assertEquals(60, Settings.triggerIndex);

		// An unknown index such as 9 falls back to the style 1 resources for both sound and crack.
		store("sound_effects_style_index", "9");
		store("cracked_style_index", "9");
		Settings.load(app);
		assertEquals(R.raw.glass_break_3, Settings.soundResId);
		assertEquals(R.drawable.cracked_glass_3, Settings.crackDrawableId);
	}
}
