/*
 * Exercises SettingsActivity: switches and time fields are edited, and menu item 101 saves the
 * settings and closes the screen. The first test follows the saved tracking window through to two
 * alarms that start and stop GpsService, and then to the location rows written while it runs. The
 * other tests check how start and end times are refused with a toast and stored as minutes after
 * midnight. Each rebuilt activity reads back what the previous one saved.
 */
package com.quanovan.app.tagnspotlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.SharedPref;
import com.quanovan.app.tagnspotlocation.data.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Preferences, alarms, started services and location rows are all reached through this
	 * application context.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void savesSettingsAndTracksLocationBetweenTheAlarms() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each switch is clicked once, turning it on from its default. After saving, tracking is
		// on, and a newly built TagTheSpotActivity shows traffic on its map.
		settings.findViewById(R.id.trafficeswitch).performClick();
		settings.findViewById(R.id.locationhistoryswitch).performClick();
		// Item 101 both stores the settings and finishes the activity.
		shadowOf(settings).clickMenuItem(101);
		assertTrue(settings.isFinishing());
		assertTrue(SharedPref.getBooleanValueFromSharedPref(mApp, false, SharedPref.TRACK_LOCATION_SHARED_PREF_KEY));
		assertTrue(TestSupport.map(Robolectric.buildActivity(TagTheSpotActivity.class).setup().get()).isTrafficEnabled());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Saving with location history on schedules exactly two alarms: the start of the window
		// first, then its end.
		assertEquals(2, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm start = scheduled.get(0), end = scheduled.get(1);
		// The default window is one hour, 3600000 ms between the triggers, with 1000 ms of
		// tolerance.
		assertEquals(3600000, end.getTriggerAtMs() - start.getTriggerAtMs(), 1000);

		// Firing the start alarm must request GpsService. Robolectric only records that request,
		// so the service is then built and created by hand.
		alarms.fireAlarm(start);
		ShadowLooper.idleMainLooper();
		assertEquals(GpsService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create();
		ShadowLooper.idleMainLooper();
		long time = 1767262500000L;
		// Two fixes one minute apart both arrive while the service is running and are stored in
		// order.
		TestSupport.fix(mApp, 12.97, 77.59, time);
		TestSupport.fix(mApp, 12.98, 77.60, time + 60000);
		// Rows are looked up by the day string of the first fix, so both fixes must fall on the
		// same day.
		List<LocationItem> track = LocationItem.getDataFromLocationProvider(mApp, Utils.getDateTimeString(time));
		assertEquals(2, track.size());
		assertEquals(12.98, track.get(1).mLocLatitude, 1e-9);

		// The end alarm must request GpsService to stop, and destroying the controller carries out
		// that stop.
		alarms.fireAlarm(end);
		ShadowLooper.idleMainLooper();
		assertEquals(GpsService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		TestSupport.fix(mApp, 12.99, 77.61, time + 120000);
		// A fix after destroy is not stored, so the count stays at two.
		assertEquals(2, LocationItem.getDataFromLocationProvider(mApp, Utils.getDateTimeString(time)).size());
	}

	/**
	 * Opens the picker by clicking the field, sets the time and confirms. It then idles so the
	 * field's text is updated before the caller reads it.
	 */
	private static void pickTime(EditText field, int hour, int minute) {
		field.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void keepsTheEndTimeShownWhenAnEarlierOneIsRefused() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.locationhistoryswitch).performClick();
		EditText start = (EditText) settings.findViewById(R.id.startdatevalue);
		EditText end = (EditText) settings.findViewById(R.id.enddatevalue);
		pickTime(start, 12, 0);
		pickTime(end, 13, 0);
		// An end of 11:30 is before the 12:00 start, so it is refused with a toast and the field
		// keeps 13:00.
		pickTime(end, 11, 30);
		assertEquals("End Time should not be less than Start Time", ShadowToast.getTextOfLatestToast());
		assertEquals("13:00", end.getText().toString());
		// Moving the start to 10:00 is accepted because it is still before the 13:00 end.
		pickTime(start, 10, 0);
		shadowOf(settings).clickMenuItem(101);
		assertTrue(settings.isFinishing());
		// Times are stored as minutes after midnight: 10:00 is 10 * 60 = 600, and 13:00 is 13 * 60
		// = 780.
		assertEquals(600, SharedPref.getIntValueFromSharedPref(mApp, 0, SharedPref.TRACK_LOCATION_START_TIME_SHARED_PREF_KEY));
		assertEquals(780, SharedPref.getIntValueFromSharedPref(mApp, 0, SharedPref.TRACK_LOCATION_END_TIME_SHARED_PREF_KEY));

		// A start picked after the end is refused by Done.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The fresh activity starts from the saved 10:00 to 13:00 window. A 14:00 start lies after
		// that end, so Done shows the toast, does not finish, and the stored start stays 600.
		pickTime((EditText) settings.findViewById(R.id.startdatevalue), 14, 0);
		shadowOf(settings).clickMenuItem(101);
		assertEquals("End Time should be greater than Start Time", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertEquals(600, SharedPref.getIntValueFromSharedPref(mApp, 0, SharedPref.TRACK_LOCATION_START_TIME_SHARED_PREF_KEY));
	}

	@Test
	public void keepsASavedMidnightStart() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.locationhistoryswitch).performClick();
		// A midnight start is stored as 0 minutes, and the rebuilt activity must still show it as
		// 00:00.
		pickTime((EditText) settings.findViewById(R.id.startdatevalue), 0, 0);
		pickTime((EditText) settings.findViewById(R.id.enddatevalue), 6, 0);
		shadowOf(settings).clickMenuItem(101);

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("00:00", ((EditText) settings.findViewById(R.id.startdatevalue)).getText().toString());
		assertEquals("06:00", ((EditText) settings.findViewById(R.id.enddatevalue)).getText().toString());
		// Saving again after toggling only traffic must leave the midnight start untouched.
		settings.findViewById(R.id.trafficeswitch).performClick();
		shadowOf(settings).clickMenuItem(101);
		assertTrue(settings.isFinishing());
		// The default of -1 makes sure the 0 read back is the stored value, not the fallback.
		assertEquals(0, SharedPref.getIntValueFromSharedPref(mApp, -1, SharedPref.TRACK_LOCATION_START_TIME_SHARED_PREF_KEY));
		assertEquals(360, SharedPref.getIntValueFromSharedPref(mApp, 0, SharedPref.TRACK_LOCATION_END_TIME_SHARED_PREF_KEY));
	}
}
