/*
 * Small helpers for opening a URI in whatever app handles it and for working out a lower-case
 * two-letter country code from the SIM, the mobile network or the device locale, tried in that
 * order.
 */
package com.solladex.crackscreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.Locale;

public class AppUtils {

	public static void openUrl(final Context context, String urlString) {

		// Any failure, such as no app able to handle the URI, is caught and shown as a short toast
		// instead of being thrown.
		try {
			Uri uri = Uri.parse(urlString);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);

		} catch (Exception ex) {
			showToast(context, "Error!");
		}
	}

	private static void showToast(final Context context, final String msg) {
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	public static String getCountryCode(Context context) {

		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String countryCode = tm.getSimCountryIso();
				// Only a two-letter code is accepted; an empty or odd value falls through to the
				// next source.
				if (countryCode != null && countryCode.length() == 2)
					return countryCode.toLowerCase(Locale.US);
				else {
					// fall back to the network country unless the phone is CDMA
					if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
						countryCode = tm.getNetworkCountryIso();
						if (countryCode != null && countryCode.length() == 2)
							return countryCode.toLowerCase(Locale.US);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Last fallback is the locale's country, which may be empty when the locale carries no
		// country.
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getCountry().toLowerCase(Locale.US);
	}
}
