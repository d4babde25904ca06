/*
 * Checks the LocationItem helpers for both providers on an empty database. Tag rows are added,
 * read by id, updated and deleted. Tracked fixes are read, updated and deleted by day string. The
 * counts returned by update and delete calls are checked along the way.
 */
package com.quanovan.app.tagnspotlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationItemTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void tagCalls() {
		// The id -1 is not stored; with an empty table the first two rows get ids 1 and 2, which
		// the reads below rely on.
		assertNotNull(LocationItem.addDataToTagTheSpotProvider(mApp, new LocationItem(-1, "Home", "House", 12.5, 77.6, "1 Main St", 10L)));
		LocationItem.addDataToTagTheSpotProvider(mApp, new LocationItem(-1, "Gym", null, 12.7, 77.8, "2 Park Rd", 20L));
		LocationItem home = LocationItem.getDataFromTagTheSpotProvider(mApp, 1);
		assertEquals(1, home.dbId);
		assertEquals("House", home.mTagDesc);
		assertEquals("1 Main St", home.mLocAddress);
		assertEquals(10L, home.mUpdatedTime);

		home.mTagName = "Our home";
		assertEquals(1, LocationItem.updateDataToTagTheSpotProvider(mApp, home));
		assertEquals("Our home", LocationItem.getDataFromTagTheSpotProvider(mApp, 1).mTagName);
		assertEquals("Gym", LocationItem.getDataFromTagTheSpotProvider(mApp, 2).mTagName);
		// No row has id 9, so the update changes nothing and returns 0.
		assertEquals(0, LocationItem.updateDataToTagTheSpotProvider(mApp, new LocationItem(9, "None", null, 0, 0, null, 0)));

		assertEquals(1, LocationItem.deleteDataFromTagTheSpotProvider(mApp, 1));
		assertNull(LocationItem.getDataFromTagTheSpotProvider(mApp, 1));
		// Only the Gym row is left, so deleting all removes one.
		assertEquals(1, LocationItem.deleteAllDataFromTagTheSpotProvider(mApp));
		assertNull(LocationItem.getDataFromTagTheSpotProvider(mApp, 2));
	}

	@Test
	public void trackedFixCallsWorkByDay() {
		// dayTwo is 86,400,000 ms (24 hours) after dayOne, so the two fall on different day
		// strings.
		long dayOne = 1767262500000L, dayTwo = dayOne + 86400000L;
		// B is stored before A but a minute later, so reading the day must order by time to put A
		// first.
		LocationItem.addDataToLocationProvider(mApp, new LocationItem(12.6, 77.7, "B", dayOne + 60000));
		LocationItem.addDataToLocationProvider(mApp, new LocationItem(12.5, 77.6, "A", dayOne));
		LocationItem.addDataToLocationProvider(mApp, new LocationItem(13.0, 78.0, "C", dayTwo));
		String day = Utils.getDateTimeString(dayOne);
		List<LocationItem> fixes = LocationItem.getDataFromLocationProvider(mApp, day);
		assertEquals(2, fixes.size());
		assertEquals("A", fixes.get(0).mLocAddress);
		// A fix read back carries its day string in mTagName.
		assertEquals(day, fixes.get(0).mTagName);

		LocationItem moved = fixes.get(1);
		moved.mLocAddress = "B2";
		assertEquals(1, LocationItem.updateDataToLocationProvider(mApp, moved));
		assertEquals("B2", LocationItem.getDataFromLocationProvider(mApp, day).get(1).mLocAddress);

		// Two fixes share dayOne's day string, so both go; the dayTwo fix stays and is the only
		// row left for deleteAll.
		assertEquals(2, LocationItem.deleteDataFromLocationProvider(mApp, day));
		assertEquals(0, LocationItem.getDataFromLocationProvider(mApp, day).size());
		assertEquals(1, LocationItem.getDataFromLocationProvider(mApp, Utils.getDateTimeString(dayTwo)).size());
		assertEquals(1, LocationItem.deleteAllDataFromLocationProvider(mApp));
	}
}
