/*
 * Starts GpsService when the start-time alarm scheduled by SettingsActivity's Done action fires,
 * opening the tracking window.
 */
package com.quanovan.app.tagnspotlocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TrackLocationStartTimeAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent i) {
	    context.startService(new Intent(context, GpsService.class));
	}
}
