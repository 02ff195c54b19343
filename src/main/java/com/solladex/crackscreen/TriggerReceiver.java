/*
 * Reacts to the trigger broadcast by setting a one-shot alarm. Based on the service preference in
 * Constants, the alarm later opens either the crack activity or the crack service. The delay comes
 * from the matching trigger preference, which is given in seconds.
 */
package com.solladex.crackscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solladex.crackscreen.util.Constants;

public class TriggerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Constants.TRIGGER_BROADCAST)) {
			scheduleTrigger(context);
		}
	}

	public void scheduleTrigger(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi;
		// Reads static fields that Constants.initPrefs fills in. If initPrefs has not run in this
		// process, they hold false and 0.
		if (!Constants.asService) {
			// setup intent for CrackScreenActivity
			Intent i = new Intent(context, CrackScreenActivity.class);
			pi = PendingIntent.getActivity(context, 0, i, 0);
		} else {
			// setup service 
			Intent i = new Intent(context, CrackScreenService.class);
			pi = PendingIntent.getService(context, 0, i, 0);
		}

		int triggerSec;
		if (Constants.asService) {
			triggerSec = Constants.triggerServicePref;
		} else {
			triggerSec = Constants.triggerPref;
		}
		int triggerMilSec;
		// Only the listed second values are recognised, so 30 becomes 30000 ms. Zero or any
		// unlisted value becomes 1 ms, which makes the alarm fire almost at once.
		switch (triggerSec) {
		case 0:
			triggerMilSec = 1;
			break;
		case 5:
			triggerMilSec = 5000;
			break;
		case 15:
			triggerMilSec = 15000;
			break;
		case 30:
			triggerMilSec = 30000;
			break;
		case 60:
			triggerMilSec = 60000;
			break;
		case 120:
			triggerMilSec = 120000;
			break;
		case 300: // 5min
			triggerMilSec = 300000;
			break;
		default:
			triggerMilSec = 1;
			break;
		}

		// An RTC alarm does not wake a sleeping device; it is delivered the next time the device
		// is awake.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + triggerMilSec, pi);

	}

}
