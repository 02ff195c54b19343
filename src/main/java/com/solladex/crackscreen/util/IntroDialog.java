/*
 * Shows a one-time intro dialog promoting another app, storing the choice to stop it in a private
 * preferences file named intro. shouldShowIntro either reports that the intro was already
 * dismissed or builds and shows the dialog. The dialog's buttons then set the stop flag through
 * the editor they were given, open the store page, or finish the calling activity.
 */
package com.solladex.crackscreen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solladex.crackscreen.R;

/*
This class is used to make the Intro Dialog
*/

public class IntroDialog {

	/**
	 * Created lazily on first use; the class keeps no state between calls.
	 */
	private static IntroDialog instance = null;

	public static IntroDialog getInstance() {
		if (instance == null)
			instance = new IntroDialog();

		return instance;
	}

	public boolean shouldShowIntro(Context context) {
		// Returns true only when the flag is already set; when the dialog is shown it returns
		// false straight away, before the user picks anything.
		boolean introDismissed = false;
		final SharedPreferences prefs = context.getSharedPreferences("intro", Context.MODE_PRIVATE);
		final boolean dontShowAgain = prefs.getBoolean("dont_show_intro", false);
		if (dontShowAgain) {
			introDismissed = true;
		} else {
			final SharedPreferences.Editor editor = prefs.edit();
			showIntroDialog(context, editor);
		}
		return introDismissed;
	}

	private void showIntroDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.dialog_intro);

		dialog.setTitle(context.getString(R.string.action_soft_shopper));
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo_softshopper);

		// Package of the promoted app, appended to the store URL by both the row and the button
		// below.
		final String packageName = "com.solladex.softshopper";
		RelativeLayout layoutApp = (RelativeLayout) dialog.findViewById(R.id.layout_app);
		// Tapping the app row does the same as the get-app button: open the store page, store the
		// flag and close.
		layoutApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
				if (editor != null) {
					editor.putBoolean("dont_show_intro", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});


		Button btnApp = (Button) dialog.findViewById(R.id.button_get_app);
		btnApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
				if (editor != null) {
					editor.putBoolean("dont_show_intro", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		Button btnNever = (Button) dialog.findViewById(R.id.button_never);
		btnNever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dont_show_intro", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		// Exit closes the dialog without storing the flag, so the intro shows again next time; it
		// finishes the caller only if it is an Activity.
		Button btnExit = (Button) dialog.findViewById(R.id.button_exit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This will exit the app
				dialog.dismiss();

				if (context instanceof Activity)
					((Activity) context).finish();
			}
		});

		dialog.show();
	}
}
