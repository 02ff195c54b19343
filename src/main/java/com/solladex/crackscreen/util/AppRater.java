/*
 * Decides when to offer a rating prompt and builds that dialog, keeping its counters in a private
 * preferences file named apprater. shouldShowRatePrompt counts each call as a launch, records the
 * first-launch time, and shows the dialog once four launches and a day have passed. The dialog's
 * buttons then write back through the same editor, either stopping future prompts after opening
 * the store page or a feedback mail, or resetting the launch count.
 */
package com.solladex.crackscreen.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solladex.crackscreen.R;

/*
This class is used to make the Rate App Dialog
*/

public class AppRater {

	/**
	 * Created lazily in getInstance; the class holds no state of its own, so every instance
	 * behaves alike.
	 */
	public static AppRater instance = null;

	public static AppRater getInstance() {
		if (instance == null)
			instance = new AppRater();

		return instance;
	}

	/**
	 * Opens a mail app through a mailto URI whose subject is the app name followed by the package
	 * name in brackets.
	 */
	public static void sendFeedbackEmail(Context context) {
		final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
		String strSubject = context.getResources().getString(R.string.app_name) + " ("
				+ context.getPackageName() + ")";
		emailIntent.setData(Uri.parse("mailto:info@example.com" + "?subject=" + strSubject + "&body="));
		context.startActivity(emailIntent);
	}

	public boolean shouldShowRatePrompt(Context context) {
		boolean showPrompt = false;
		final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		final boolean dontShowAgain = prefs.getBoolean("dontshowagain", false);
		// Once the user has opted out, nothing is read or written and the method returns false.
		if (!dontShowAgain) {
			final SharedPreferences.Editor editor = prefs.edit();
			// Each call counts as one launch, so it should run once per app start.
			long launchCount = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launchCount);

			Long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
			// Zero marks a first run; the current time is then stored as the first-launch date.
			if (dateFirstLaunch == 0) {
				dateFirstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", dateFirstLaunch);
			}

			// Wait for at least 4 app launches and a day from the first before showing the rate dialog
			if (launchCount >= 4
					&& System.currentTimeMillis() >= dateFirstLaunch + 1 * 24 * 60 * 60 * 1000) {
				showRateDialog(context, editor);
				showPrompt = true;
			}

			// Commits the new count and first-launch date; the dialog's buttons later commit their
			// own changes through this same editor.
			editor.commit();

		}
		return showPrompt;
	}

	/**
	 * Each button commits through the editor passed in; when it is null, the user's choice is not
	 * stored.
	 */
	public void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final String packageName = context.getPackageName();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.rate_layout);

		dialog.setTitle(context.getString(context.getApplicationInfo().labelRes));
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, context.getApplicationInfo().icon);

		ImageButton btnSad = (ImageButton) dialog.findViewById(R.id.button_sad);
		btnSad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sendFeedbackEmail(context);

				// Opting out after sending feedback stops any later prompt.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				dialog.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.feedback_string), Toast.LENGTH_LONG)
						.show();
			}
		});

		ImageButton btnHappy = (ImageButton) dialog.findViewById(R.id.button_happy);
		btnHappy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openUrl(context, "market://details?id=" + packageName);

				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				dialog.dismiss();
				Toast.makeText(context, context.getResources().getString(R.string.rate_question), Toast.LENGTH_LONG)
						.show();
			}
		});

		Button btnLater = (Button) dialog.findViewById(R.id.button_later);
		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					// Resetting to zero means four more launches are needed before the dialog
					// returns, while the first-launch date stays, so the one-day rule is already
					// met.
					editor.putLong("launch_count", 0);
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
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
