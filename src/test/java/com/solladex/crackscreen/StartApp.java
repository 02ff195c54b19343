/*
 * Prints the launcher screen instead of asserting anything. It launches MainActivity the same way
 * the tests do, then prints the title, each top-level preference with its checkbox state and
 * summary. If the latest dialog is showing, it names the dialog and walks its view tree.
 */
package com.solladex.crackscreen;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric from its launcher intent and prints what the main screen holds and
 * which dialog shows; run it with mvn -B test -Dtest=StartApp. It is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity activity = MainActivityTest.launch(RuntimeEnvironment.getApplication());
		System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
		PreferenceScreen screen = activity.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference preference = screen.getPreference(i);
			// Only checkbox preferences get an [on] or [off] mark.
			String state = preference instanceof CheckBoxPreference ? (((CheckBoxPreference) preference).isChecked() ? " [on]" : " [off]") : "";
			System.out.println("  " + preference.getTitle() + state + (preference.getSummary() == null ? "" : ": " + preference.getSummary()));
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog is null when no dialog was created; a dialog with a layout_app view
		// counts as the intro.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog: " + (dialog.findViewById(R.id.layout_app) != null ? "intro" : "rate"));
			print(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Depth-first walk: a TextView with text prints its text, any other view with a content
	 * description prints that, and children follow in order.
	 */
	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  [" + ((TextView) view).getText() + "]");
		else if (view.getContentDescription() != null)
			System.out.println("  [" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
