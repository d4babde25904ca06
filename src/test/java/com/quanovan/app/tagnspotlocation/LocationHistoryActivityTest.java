/*
 * Exercises the location history screens against the real provider. Fixes recorded on three days
 * must appear as one group a day, newest day first, with rows in time order, and deleting a group
 * removes only that day's fixes. The second test opens the track view for one day and checks that
 * its map draws only that day's fixes, as a path with start and end markers.
 */
package com.quanovan.app.tagnspotlocation;

import static com.quanovan.app.tagnspotlocation.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quanovan.app.tagnspotlocation.data.Constants;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHistoryActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Stores a fix at the given day of month and time; the address is "Street " plus the hour, and
	 * the returned time lets a test build the same day key the screens use.
	 */
	private long record(int day, int hour, int minute, double lat, double lng) {
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.MARCH, day, hour, minute, 0);
		LocationItem.addDataToLocationProvider(mApp, new LocationItem(lat, lng, "Street " + hour, cal.getTimeInMillis()));
		return cal.getTimeInMillis();
	}

	/** The times of a group's rows, as its child views show them. */
	private static String times(ExpandableListAdapter adapter, ExpandableListView list, int group) {
		StringBuilder times = new StringBuilder();
		for (int i = 0; i < adapter.getChildrenCount(group); i++)
			times.append(i > 0 ? " " : "").append(text(adapter.getChildView(group, i, false, null, list), R.id.timetv));
		return times.toString();
	}

	@Test
	public void listsOneGroupADayAndDeletesADay() throws Exception {
		// Day 9 gets two fixes, day 5 four (10:00 to 13:00) and day 2 three; the first fix of some
		// days is kept to compare with headers and deletion.
		long newest = record(9, 8, 0, 13.0, 77.0);
		record(9, 8, 30, 13.1, 77.1);
		long middle = record(5, 10, 0, 14.0, 78.0);
		for (int hour = 11; hour <= 13; hour++)
			record(5, hour, 0, 14.0, 78.0);
		long oldest = record(2, 9, 5, 12.5, 77.6);
		record(2, 15, 0, 12.6, 77.7);
		record(2, 16, 0, 12.7, 77.8);
		ActivityController<LocationHistoryActivity> controller = Robolectric.buildActivity(LocationHistoryActivity.class).setup();
		LocationHistoryActivity activity = controller.get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView1);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Groups arrive through a loader, so the test polls until all three days are present.
		TestSupport.waitFor(() -> adapter.getGroupCount() == 3);
		// Newest day first: group 0 is day 9 and group 2 is day 2.
		assertEquals(Utils.getDateTimeString(newest), text(adapter.getGroupView(0, false, null, list), R.id.locationdate_tv));
		assertEquals(Utils.getDateTimeString(oldest), text(adapter.getGroupView(2, false, null, list), R.id.locationdate_tv));

		for (int group = 0; group < 3; group++)
			list.expandGroup(group);
		// Expanding starts a child query per group; day 5 must show four rows and day 2 three.
		TestSupport.waitFor(() -> adapter.getChildrenCount(1) == 4 && adapter.getChildrenCount(2) == 3);
		View child = adapter.getChildView(2, 0, false, null, list);
		// Rows within a day run oldest first, so day 2 starts with its 09:05 fix; the location
		// shows latitude and longitude joined by a colon.
		assertEquals("09:05", text(child, R.id.timetv));
		assertEquals("12.5:77.6", text(child, R.id.location_tv));
		assertEquals("Street 9", text(child, R.id.locationaddress_tv));

		// The map icon of day 2 opens the track view with that day's string as the extra.
		adapter.getGroupView(2, false, null, list).findViewById(R.id.showonmap_iv).performClick();
		Intent trackView = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationTrackViewActivity.class.getName(), trackView.getComponent().getClassName());
		assertEquals(Utils.getDateTimeString(oldest), trackView.getStringExtra(Constants.EXTRA_INTENT_TRACK_VIEW_DAY_FLAG));

		// Deletes group 1, day 5, after confirming in the dialog; day 2 then moves up to index 1.
		adapter.getGroupView(1, false, null, list).findViewById(R.id.cancel_iv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> adapter.getGroupCount() == 2 && "09:05 15:00 16:00".equals(times(adapter, list, 1)));
		// Lets late loader results post to the main looper and runs them, so the assertions below
		// see the settled list rather than an intermediate one.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(Utils.getDateTimeString(oldest), text(adapter.getGroupView(1, false, null, list), R.id.locationdate_tv));
		assertEquals("08:00 08:30", times(adapter, list, 0));
		assertEquals("09:05 15:00 16:00", times(adapter, list, 1));
		// The day's fixes are gone from the provider, not only from the list.
		assertEquals(0, LocationItem.getDataFromLocationProvider(mApp, Utils.getDateTimeString(middle)).size());
		// Destroying the screen closes its cursors now; left to the finalizer, a day's cursor can
		// reach the list after the group cursor's memory is freed, and the test JVM crashes.
		controller.destroy();
	}

	@Test
	public void trackViewDrawsTheDaysPath() {
		// Three fixes ten minutes apart on day 1, plus one on day 2 that must stay off the path.
		long day = record(1, 9, 0, 12.5, 77.6);
		record(1, 9, 10, 12.55, 77.65);
		record(1, 9, 20, 12.6, 77.7);
		record(2, 9, 0, 13.0, 77.0);
		Intent intent = new Intent(mApp, LocationTrackViewActivity.class)
				.putExtra(Constants.EXTRA_INTENT_TRACK_VIEW_DAY_FLAG, Utils.getDateTimeString(day));
		GoogleMap map = TestSupport.map(Robolectric.buildActivity(LocationTrackViewActivity.class, intent).setup().get());
		List<LatLng> path = map.getPolylines().get(0).getPoints();
		assertEquals(3, path.size());
		// The middle point is the 09:10 fix, so the path follows time order.
		assertEquals(12.55, path.get(1).latitude, 1e-9);
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		assertEquals("<b>Start Position</b>", markers.get(0).getTitle());
		assertEquals(12.5, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals("<b>End Position</b>", markers.get(1).getTitle());
		assertEquals(12.6, markers.get(1).getPosition().latitude, 1e-9);
		assertEquals(12.6, map.getCameraPosition().target.latitude, 1e-9);
	}
}
