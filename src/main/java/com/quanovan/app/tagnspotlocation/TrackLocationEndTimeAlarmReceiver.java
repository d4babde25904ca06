/*
 * Stops GpsService when the end-time alarm scheduled by SettingsActivity's Done action fires,
 * closing the tracking window.
 */
package com.quanovan.app.tagnspotlocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TrackLocationEndTimeAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent i) {
	    context.stopService(new Intent(context, GpsService.class));
	}
}
