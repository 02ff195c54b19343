/*
 * Schedules a one-shot wake-up alarm that later opens the crack overlay, either by starting
 * CrackScreenService or by launching CrackScreenActivity, depending on Settings.asService. The
 * delay comes from the trigger index in Settings, read as a number of seconds, so Settings must
 * already be loaded before scheduleTrigger runs.
 */
package com.solladex.crackscreen.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solladex.crackscreen.CrackScreenActivity;
import com.solladex.crackscreen.service.CrackScreenService;
import com.solladex.crackscreen.util.Constants;
import com.solladex.crackscreen.util.Settings;

public class TriggerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only the trigger broadcast schedules an alarm; any other action is ignored.
		if (intent.getAction().equals(Constants.TRIGGER_BROADCAST)) {

			scheduleTrigger(context);
		}
	}

	public void scheduleTrigger(Context context) {
		final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		final PendingIntent alarmIntent;

		// The request code and target class are the same on every call, so a repeat call yields a
		// matching PendingIntent and set replaces the earlier alarm for it.
		if (Settings.asService) {

			alarmIntent = PendingIntent.getService(context, 0, new Intent(context, CrackScreenService.class), 0);
		} else {

			alarmIntent = PendingIntent.getActivity(context, 0, new Intent(context, CrackScreenActivity.class), 0);
		}

		final int triggerIndex = Settings.asService ? Settings.serviceTriggerIndex : Settings.triggerIndex;
		// Any index not listed below, such as the default 0, keeps this 1 ms, so the alarm fires
		// almost at once.
		long triggerTime = 1;

		// trigger index is the delay in seconds
		switch (triggerIndex) {
		case 60:
			triggerTime = 60000;
			break;
		case 120:
			triggerTime = 120000;
			break;
		case 300:
			triggerTime = 300000;
			break;
		case 5:
			triggerTime = 5000;
			break;
		case 30:
			triggerTime = 30000;
			break;
		case 15:
			triggerTime = 15000;
			break;
		}

		// RTC_WAKEUP takes a wall-clock time and wakes the device; e.g. index 30 fires 30000 ms
		// after now.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime + System.currentTimeMillis(), alarmIntent);
	}
}
