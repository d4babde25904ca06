package com.quanovan.app.tagnspotlocation;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TimePicker;

import com.quanovan.app.tagnspotlocation.data.SharedPref;
import com.quanovan.app.tagnspotlocation.data.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Screen for traffic, tips and timed location tracking. Done saves every setting and reschedules
 * the tracking alarms.
 */
public class SettingsActivity extends Activity {
	public static final String TAG = "FilterActivity";
	
	private Switch mTipSwitch;
	private Switch trackLocationSwitch;
	private Switch mapTrafficSwitch;
	
	// Location tracking start/end times, in minutes since midnight.
	private int mTrackLocationStartTime = 0;
	/**
	 * Both hold minutes since midnight, so 10:05 is 605. A value of 0 also means "not chosen yet"
	 * (see onCreate).
	 */
	private int mTrackLocationEndTime = 0;

	private EditText mStartTimeEtv, mEndTimeEtv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_layout);
		
		final LinearLayout trackLocationDurationLL = (LinearLayout) findViewById(R.id.durationLL);
		
		mapTrafficSwitch = (Switch) findViewById(R.id.trafficeswitch);
		
		mapTrafficSwitch.setChecked(SharedPref.getBooleanValueFromSharedPref(this, false, SharedPref.MAP_TRAFFIC_SHARED_PREF_KEY));
		
		mTipSwitch = (Switch) findViewById(R.id.tipswitch);
		// On if either screen still shows tips. Done writes this one value back to both keys.
		mTipSwitch.setChecked(SharedPref.getBooleanValueFromSharedPref
				(this, true, SharedPref.SHOW_MAIN_SCREEN_TIPS_SHARED_PREF_KEY) ||
				SharedPref.getBooleanValueFromSharedPref
				(this, true, SharedPref.SHOW_TAG_SPOT_SCREEN_TIPS_SHARED_PREF_KEY));

		trackLocationSwitch = (Switch) findViewById(R.id.locationhistoryswitch);
		boolean status = SharedPref.getBooleanValueFromSharedPref
				(this, false, SharedPref.TRACK_LOCATION_SHARED_PREF_KEY);
		// Checked before the listener is attached, so loading the saved state neither fires the
		// callback nor touches mStartTimeEtv, which is still null here.
		trackLocationSwitch.setChecked(status);
		trackLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				trackLocationDurationLL.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				// Switching on replaces any loaded times with now and now plus one hour.
				if (isChecked) {
					// Default start time = current time.
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);
					mTrackLocationStartTime = hour * 60 + min;

					// Default end time = current time + 1 hr.
					Calendar cal1 = Calendar.getInstance(Locale.getDefault());
					// At 23:30 this gives 24*60+30 = 1470: the end alarm rolls it into the next
					// day, and the field and the picker show it as 00:30.
					int hour1 = cal1.get(Calendar.HOUR_OF_DAY) + 1;
					int min1 = cal1.get(Calendar.MINUTE);
					mTrackLocationEndTime = hour1 * 60 + min1;

					mStartTimeEtv.setText(getFormattedStrTime(mTrackLocationStartTime));
					mEndTimeEtv.setText(getFormattedStrTime(mTrackLocationEndTime));
				}
				else {
					// Done saves these zeros, so the next visit falls back to the current-time
					// defaults.
					mTrackLocationStartTime = 0;
					mTrackLocationEndTime = 0;
				}
			}
			
		});
		// Set here because the initial setChecked above ran before the listener existed.
		trackLocationDurationLL.setVisibility(status ? View.VISIBLE : View.GONE);

		mStartTimeEtv = (EditText) findViewById(R.id.startdatevalue);
		mEndTimeEtv = (EditText) findViewById(R.id.enddatevalue);

		mTrackLocationStartTime = SharedPref.getIntValueFromSharedPref(this, 0, SharedPref.TRACK_LOCATION_START_TIME_SHARED_PREF_KEY);
		mTrackLocationEndTime = SharedPref.getIntValueFromSharedPref(this, 0, SharedPref.TRACK_LOCATION_END_TIME_SHARED_PREF_KEY);

		// With tracking off Done saves zeros, so 0 means "unset" and the current time is shown;
		// with tracking on a saved start of 0 is a real 00:00 and is kept.
		if (mTrackLocationStartTime == 0 && !status) {
			// Default start time = current time.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			mTrackLocationStartTime = hour * 60 + min;
		}
		
		if (mTrackLocationEndTime == 0) {
			// Default end time = current time + 1 hr.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			int hour = cal.get(Calendar.HOUR_OF_DAY) + 1;
			int min = cal.get(Calendar.MINUTE);
			mTrackLocationEndTime = hour * 60 + min;
		}
		
		mStartTimeEtv.setText(getFormattedStrTime(mTrackLocationStartTime));
		// The tags tell the shared click listener which field was tapped: 1 is start, any other
		// value is end.
		mStartTimeEtv.setTag(1);
		mEndTimeEtv.setText(getFormattedStrTime(mTrackLocationEndTime));
		mEndTimeEtv.setTag(2);
		mStartTimeEtv.setOnClickListener(mOnClickListener);
		mEndTimeEtv.setOnClickListener(mOnClickListener);

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ((Integer) v.getTag() == 1) {
				try {
					int currentHour = mTrackLocationStartTime/60;
					// Splits minutes into hour and minute for the picker, so 605 gives 10 and 5.
					int currentmins = mTrackLocationStartTime - (currentHour*60);

					TimePickerDialog timePicker = new TimePickerDialog(SettingsActivity.this, 
							new TimePickerDialog.OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									mTrackLocationStartTime = hourOfDay*60 + minute;
									mStartTimeEtv.setText(getFormattedStrTime(mTrackLocationStartTime));
								}
							}, currentHour, currentmins, true);
					timePicker.show();
				}
				catch (Exception e) {
				}					
			}
			else {
				try {
					int currentHour = mTrackLocationEndTime/60;
					int currentmins = mTrackLocationEndTime - (currentHour*60);
					currentHour = currentHour % 24;

					TimePickerDialog timePicker = new TimePickerDialog(SettingsActivity.this, 
							new TimePickerDialog.OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									// Stored only once it passes the check, so a rejected time
									// leaves the end time and its text as they were.
									int endTime = hourOfDay*60 + minute;
									// End must fall later on the same day. A range that crosses
									// midnight is refused.
									if (endTime <= mTrackLocationStartTime) {
										Utils.displayToast(getApplicationContext(), "End Time should not be less than Start Time");
									}
									else {
										mTrackLocationEndTime = endTime;
										mEndTimeEtv.setText(getFormattedStrTime(mTrackLocationEndTime));
									}
								}
							}, currentHour, currentmins, true);
					timePicker.show();
				}
				catch (Exception e) {
				}
			}
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add to action bar
		MenuItem done = menu.add(Menu.NONE, 101, 0, "Done");
		done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;

		switch (item.getItemId()) {
		// 101 is the id given to Done in onCreateOptionsMenu.
		case 101: // Done
		{
			status = true;
			if (trackLocationSwitch.isChecked() && 
					(mTrackLocationEndTime <= mTrackLocationStartTime)) {
				Utils.displayToast(getApplicationContext(), "End Time should be greater than Start Time");
				status = false;
			}
			else {
				
				SharedPref.saveBooleanValueInSharedPref(this, trackLocationSwitch.isChecked(), SharedPref.TRACK_LOCATION_SHARED_PREF_KEY);
				SharedPref.saveBooleanValueInSharedPref(this, mapTrafficSwitch.isChecked(), SharedPref.MAP_TRAFFIC_SHARED_PREF_KEY);
				SharedPref.saveBooleanValueInSharedPref(this, mTipSwitch.isChecked(), SharedPref.SHOW_MAIN_SCREEN_TIPS_SHARED_PREF_KEY);
				SharedPref.saveBooleanValueInSharedPref(this, mTipSwitch.isChecked(), SharedPref.SHOW_TAG_SPOT_SCREEN_TIPS_SHARED_PREF_KEY);
				SharedPref.saveIntValueInSharedPref(this, mTrackLocationStartTime, SharedPref.TRACK_LOCATION_START_TIME_SHARED_PREF_KEY);
				SharedPref.saveIntValueInSharedPref(this, mTrackLocationEndTime, SharedPref.TRACK_LOCATION_END_TIME_SHARED_PREF_KEY);
				
				if (trackLocationSwitch.isChecked()) {
					// If toggle button is on, make sure that the GpsService
					// is not running. It will be started by Alarm at the
					// trackLocation start time.
					stopService(new Intent(this, GpsService.class));
					// Each call cancels its earlier alarm, then sets a one-shot alarm at today's
					// chosen time.
					startTrackLocationAlarmIntent(false);
					stopTrackLocationAlarmIntent(false);
				}
				else {
					// With true, the alarms are only cancelled, so none is left to restart the
					// service.
					startTrackLocationAlarmIntent(true);
					stopTrackLocationAlarmIntent(true);

					// If toggle button is off, make sure that the GpsService
					// is not running.
					stopService(new Intent(this, GpsService.class));
				}
				finish();
			}
			break;
		}
		case android.R.id.home:
		{
			status = true;
			finish();
			break;
		}
		default:
			break;
		}

		return status;
	}

	/**
	 * 605 becomes Utils.pad(10) + ":" + Utils.pad(5), and an end time past midnight, such as 1470,
	 * shows as "00:30".
	 */
	private String getFormattedStrTime(int time) {
		int hour = time/60;
		int min = time - (hour*60);
		String str = Utils.pad(hour % 24) + ":" + Utils.pad(min); 
		return str;
	}
	
	private void startTrackLocationAlarmIntent(boolean onlyCancel) {
		AlarmManager alarmMgr0 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Create an intent for the start time receiver
		Intent startTimeAlarmIntent = new Intent(this, TrackLocationStartTimeAlarmReceiver.class);
		// Rebuilding the same intent yields a matching PendingIntent, which lets cancel remove the
		// earlier alarm. The end alarm shares request code 0 but targets another receiver, so the
		// two stay distinct.
		PendingIntent startTimeAlarmPendingIntent = PendingIntent.getBroadcast(this, 0, startTimeAlarmIntent, 0);
		
		// Cancel any existing.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(startTimeAlarmPendingIntent);
				
		if (!onlyCancel) {
			Calendar alarmTime = Calendar.getInstance();
			int hour = mTrackLocationStartTime/60;
			int min = mTrackLocationStartTime - (hour*60);
			// The date stays today. If that time has passed, AlarmManager fires at once. The
			// lenient Calendar rolls hour 24 into the next day.
			alarmTime.set(Calendar.HOUR_OF_DAY, hour);
			alarmTime.set(Calendar.MINUTE, min);
			alarmTime.set(Calendar.SECOND, 0);
	
			// Set the alarm that starts the service
			alarmMgr0.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), startTimeAlarmPendingIntent);
		}
	}

	private void stopTrackLocationAlarmIntent(boolean onlyCancel) {
		AlarmManager alarmMgr0 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Create an intent for the end time receiver, which stops the service
		Intent endTimeAlarmIntent = new Intent(this, TrackLocationEndTimeAlarmReceiver.class);
		// Same request code as the start alarm; the different receiver class keeps the two apart.
		PendingIntent endTimeAlarmPendingIntent = PendingIntent.getBroadcast(this, 0, endTimeAlarmIntent, 0);
		
		// Cancel any existing.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(endTimeAlarmPendingIntent);
				
		if (!onlyCancel) {
			Calendar alarmTime = Calendar.getInstance();
			int hour = mTrackLocationEndTime/60;
			int min = mTrackLocationEndTime - (hour*60);
			alarmTime.set(Calendar.HOUR_OF_DAY, hour);
			alarmTime.set(Calendar.MINUTE, min);
			alarmTime.set(Calendar.SECOND, 0);
	
			// Set the alarm that stops the service
			alarmMgr0.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), endTimeAlarmPendingIntent);
		}
	}
}
