/*
 * Decides when to ask the user to rate the app and shows that prompt. app_launched counts launches
 * and stores the first-launch time in the private "apprater" preferences. Once both thresholds are
 * met it opens the rating dialog. The dialog's buttons either open the store page or an email, and
 * they set the "dontshowagain" flag, which makes every later call return early. getAppRater hands
 * out one shared instance, though the methods keep no instance state.
 */
package com.solladex.crackscreen;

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

import com.solladex.crackscreen.util.AppUtils;

public class AppRater {

	// ------------------------------------
	// static variables
	// ------------------------------------

	private final static int DAYS_UNTIL_PROMPT = 1;
	/**
	 * The prompt needs both conditions: at least this many launches, and at least
	 * DAYS_UNTIL_PROMPT days since the first launch.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;

	public static AppRater theAppRater = null;

	// ------------------------------------
	// methods
	// ------------------------------------
	public AppRater() {

	}

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static AppRater getAppRater() {
		if (theAppRater == null) {
			theAppRater = new AppRater();
		}
		return theAppRater;
	}
	
	/**
	 * Returns true only when the dialog was shown on this call. Example: launches one and two only
	 * raise the counter. On launch three, if 86,400,000 ms (one day) have passed since the stored
	 * first-launch time, the dialog opens; otherwise the same check runs again on the next launch.
	 */
	public boolean app_launched(final Context mContext) {
		boolean retVal = false;
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return retVal;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first-launch time has been stored yet, so the current time is saved once
		// and kept from then on.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Only prompt once n days have passed since the first launch
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				retVal = true;
			}
		}
		// Saves the counter and the first-launch time after the dialog is shown. The button
		// handlers keep this same editor and commit again when they set the flag.
		editor.commit();

		return retVal;
	}

	/**
	 * A null editor is allowed: the buttons still act, but nothing is stored to stop the next
	 * prompt.
	 */
	public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final String packageName = mContext.getPackageName();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.rate_layout);
		dialog.setTitle(mContext.getString(mContext.getApplicationInfo().labelRes));
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mContext.getApplicationInfo().icon);
		ImageButton buttonSad = (ImageButton) dialog.findViewById(R.id.button_sad);
		buttonSad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail(mContext);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string), Toast.LENGTH_LONG).show();
			}
		});
		ImageButton buttonNeutral = (ImageButton) dialog.findViewById(R.id.button_neutral);
		buttonNeutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendEmail(mContext);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_string), Toast.LENGTH_LONG).show();
			}
		});

		ImageButton buttonHappy = (ImageButton) dialog.findViewById(R.id.button_happy);
		buttonHappy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.openUrl(mContext, "market://details?id=" + packageName);
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.rate_question), Toast.LENGTH_LONG).show();
			}
		});

		// Later only closes the dialog and does not set the flag, so the next launch that meets
		// the thresholds prompts again.
		Button buttonLater = (Button) dialog.findViewById(R.id.button_later);
		buttonLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button buttonNever = (Button) dialog.findViewById(R.id.button_never);
		buttonNever.setOnClickListener(new View.OnClickListener() {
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

	/**
	 * Opens a mailto link with an empty body. Its subject is the app name followed by the package
	 * name in parentheses, for example "Name (pkg)".
	 */
	public static void sendEmail(final Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String subject = context.getResources().getString(R.string.app_name) + " (" + context.getPackageName() + ")";
		Uri data = Uri.parse("mailto:info@mail.example?subject=" + subject + "&body=");
		intent.setData(data);

		context.startActivity(intent);
	}
}
