/*
 * Drives TagTheSpotActivity through its main flows under Robolectric. These cover tagging a spot
 * by tapping the map, reopening and editing a saved tag, and drawing a route to it. They also
 * cover searching nearby places, saving a tag from a maps link and turning off the tips dialog. A
 * local MapsWebServer is started before each test, with its base URL published through the
 * maps.api.url system property for the route and place lookups, and both are undone after each
 * test. Location fixes come from TestSupport.fix, and background results are awaited by idling the
 * main looper.
 */
package com.quanovan.app.tagnspotlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.quanovan.app.tagnspotlocation.data.Constants;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.SharedPref;
import com.quanovan.app.tagnspotlocation.mapplaces.PlaceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.MapsWebServer;

@RunWith(RobolectricTestRunner.class)
public class TagTheSpotActivityTest {
	/**
	 * Started fresh for each test, so no route or search response carries over between tests.
	 */
	private MapsWebServer mServer;

	@Before
	public void startMapsStandIn() throws Exception {
		mServer = MapsWebServer.start(0);
		System.setProperty("maps.api.url", mServer.getBaseUrl());
	}

	@After
	public void stopMapsStandIn() {
		mServer.stop();
		// Clearing the property keeps later test classes from pointing at a stopped server.
		System.clearProperty("maps.api.url");
	}

	private static AlertDialog latestDialog() {
		// Idling first lets a dialog whose showing was posted to the main looper appear before the
		// latest one is fetched.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Inserts a single tag and opens the activity for database id 1, the id that tag receives in
	 * each test's empty provider.
	 */
	private static TagTheSpotActivity openSavedTag(String name, String desc, double lat, double lng) {
		LocationItem.addDataToTagTheSpotProvider(RuntimeEnvironment.getApplication(),
				new LocationItem(-1, name, desc, lat, lng, "Saved address", 5L));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagTheSpotActivity.class)
				.putExtra(Constants.EXTRA_INTENT_TAG_DB_ID_FLAG, 1);
		return Robolectric.buildActivity(TagTheSpotActivity.class, intent).setup().get();
	}

	@Test
	public void tagsANewSpot() {
		TagTheSpotActivity activity = Robolectric.buildActivity(TagTheSpotActivity.class).setup().get();
		GoogleMap map = TestSupport.map(activity);
		// The first fix moves the camera to it. The second, one update interval later, places the
		// My Location marker at the newer position.
		TestSupport.fix(activity, 12.96, 77.58, 1000L);
		assertEquals(12.96, map.getCameraPosition().target.latitude, 1e-9);
		TestSupport.fix(activity, 12.97, 77.59, 2000L);
		Marker myLocation = map.getMarkers().get(0);
		assertEquals("<b>My Location</b>", myLocation.getTitle());
		assertEquals(12.97, myLocation.getPosition().latitude, 1e-9);

		// Choosing Tag before any spot is tapped only shows a prompt toast.
		shadowOf(activity).clickMenuItem(R.id.tagplace);
		assertEquals("Tap and Tag the Place!!!", ShadowToast.getTextOfLatestToast());

		// Clicking the My Location marker shows its title in the info view and adds a second
		// marker at the same point, the one to be tagged.
		map.click(myLocation);
		assertEquals("My Location", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		Marker tapped = map.getMarkers().get(1);
		assertEquals(12.97, tapped.getPosition().latitude, 1e-9);
		// A map tap moves that tap marker instead of adding another, so there are still two
		// markers.
		map.click(new LatLng(12.98, 77.61));
		assertEquals(2, map.getMarkers().size());
		assertEquals(12.98, tapped.getPosition().latitude, 1e-9);
		// Tag now opens the naming dialog. Confirming it saves the tapped point rather than the
		// current location, then finishes the activity.
		shadowOf(activity).clickMenuItem(R.id.tagplace);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.tagname_et)).setText("Office");
		((EditText) dialog.findViewById(R.id.tagdesc_et)).setText("Work");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The new tag is the first row in the provider, so it has id 1.
		LocationItem saved = LocationItem.getDataFromTagTheSpotProvider(activity, 1);
		assertEquals("Office", saved.mTagName);
		assertEquals("Work", saved.mTagDesc);
		assertEquals(12.98, saved.mLocLatitude, 1e-9);
		assertEquals(77.61, saved.mLocLongitude, 1e-9);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensASavedTagAndEditsItInPlace() {
		TagTheSpotActivity activity = openSavedTag("My house", "Home sweet home", 12.5, 77.6);
		// Opening with a tag id titles the screen Navigate and shows the tag's marker with its
		// saved address. The marker's icon is chosen from the name, the house drawable for "My
		// house".
		assertEquals("Navigate", activity.getTitle().toString());
		Marker tag = TestSupport.map(activity).getMarkers().get(0);
		assertEquals(12.5, tag.getPosition().latitude, 1e-9);
		assertEquals("Saved address", tag.getSnippet());
		assertEquals(R.drawable.house, shadowOf(tag.getIconBitmap()).getCreatedFromResId());

		// The edit dialog is prefilled from the row. Confirming it updates row 1 in place, and no
		// row 2 is created.
		shadowOf(activity).clickMenuItem(R.id.tagplace);
		AlertDialog dialog = latestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.tagname_et);
		assertEquals("My house", name.getText().toString());
		assertEquals("Home sweet home", ((EditText) dialog.findViewById(R.id.tagdesc_et)).getText().toString());
		name.setText("Our house");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		LocationItem updated = LocationItem.getDataFromTagTheSpotProvider(activity, 1);
		assertEquals("Our house", updated.mTagName);
		assertNull(LocationItem.getDataFromTagTheSpotProvider(activity, 2));
		assertEquals("Place has been updated successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawsTheRouteToASavedTag() throws Exception {
		final TagTheSpotActivity activity = openSavedTag("Cafe", null, 12.99, 77.60);
		final GoogleMap map = TestSupport.map(activity);
		// Directions before any fix only warn that the current location is missing: no navigation
		// intent is started and no route is drawn.
		shadowOf(activity).clickMenuItem(R.id.showdirection);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Current location doesn't exists"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, map.getPolylines().size());

		TestSupport.fix(activity, 12.97, 77.59, 1000L);
		// With a fix, directions start turn-by-turn navigation to the tag's coordinates. They also
		// fetch a route, drawn as one polyline from the current position to the tag.
		shadowOf(activity).clickMenuItem(R.id.showdirection);
		assertEquals("google.navigation:q=12.99,77.6", shadowOf(activity).getNextStartedActivity().getData().toString());
		TestSupport.waitFor(() -> map.getPolylines().size() == 1);
		List<LatLng> points = map.getPolylines().get(0).getPoints();
		assertEquals(12.97, points.get(0).latitude, 1e-5);
		assertEquals(77.60, points.get(points.size() - 1).longitude, 1e-5);
		TextView distanceTime = (TextView) activity.findViewById(R.id.distancetimetv);
		assertEquals(View.VISIBLE, distanceTime.getVisibility());
		// The distance and duration label becomes visible and shows the leg totals of the fetched
		// route.
		assertEquals("Total Distance=2.5 km Duration=4 mins", distanceTime.getText().toString());

		// The 30 s check redraws the route from the new position.
		TestSupport.fix(activity, 12.98, 77.59, 2000L);
		// Advancing the looper by 30 seconds runs the periodic check. The route is redrawn from
		// 12.98 and replaces the old polyline instead of adding a second one, with new totals in
		// the label.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		TestSupport.waitFor(() -> map.getPolylines().get(0).getPoints().get(0).latitude == 12.98);
		assertEquals(1, map.getPolylines().size());
		assertEquals("Total Distance=1.6 km Duration=2 mins", distanceTime.getText().toString());
	}

	@Test
	public void searchesPlacesNearTheCurrentLocation() throws Exception {
		final TagTheSpotActivity activity = Robolectric.buildActivity(TagTheSpotActivity.class).setup().get();
		// The search item's icon must be set once the options menu has been created.
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getIcon());
		final GoogleMap map = TestSupport.map(activity);
		TestSupport.fix(activity, 12.974, 77.600, 1000L);
		// A search intent delivered to the running activity searches around the last fix, and
		// completion is signalled by a toast ending in "found".
		activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "coffee"));
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("found"));
		assertEquals("2 Result(s) found", ShadowToast.getTextOfLatestToast());
		// Three markers: the two results plus the My Location marker.
		assertEquals(3, map.getMarkers().size());
		// Result icons are set after the search completes, so the first marker's bitmap is polled
		// for.
		TestSupport.waitFor(() -> map.getMarkers().get(0).getIconBitmap() != null);
		View results = activity.findViewById(R.id.showdetailsIv);
		assertEquals(View.VISIBLE, results.getVisibility());

		results.performClick();
		// The results button opens a dialog titled with the count, whose list rows show name,
		// address and rating.
		AlertDialog dialog = latestDialog();
		assertEquals("(2) result(s) found", shadowOf(dialog).getTitle().toString());
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Name: Corner Coffee House", TestSupport.text(first, R.id.name_tv));
		assertEquals("Address: 12 MG Road, Bengaluru", TestSupport.text(first, R.id.address_tv));
		assertEquals("Rating: 4.5", TestSupport.text(first, R.id.rating_tv));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Name: Brew Lane Coffee", TestSupport.text(second, R.id.name_tv));

		// Choosing a row adds a marker for that place at the end of the marker list.
		list.performItemClick(second, 1, 1);
		List<Marker> markers = map.getMarkers();
		Marker tapped = markers.get(markers.size() - 1);
		assertEquals(12.9718, tapped.getPosition().latitude, 1e-9);
		assertEquals("88 Brigade Road, Bengaluru", tapped.getSnippet());

		// A query with no matches ends with a no-result toast and hides the results button again.
		activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "coffee zzz"));
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("No result found"));
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void showsResultsThatComeBeforeTheMapAndKeepsThemWhenRecreated() {
		// Only create() runs here, so the map is not ready yet.
		ActivityController<TagTheSpotActivity> controller = Robolectric.buildActivity(TagTheSpotActivity.class).create();
		// The search's places are delivered before the map is.
		Cursor places = controller.get().getContentResolver().query(PlaceProvider.NEARBY_SEARCH_URI, null, null,
				new String[] { "query=coffee" }, null);
		// Feeding the cursor to onLoadFinished before the map exists checks that results are kept
		// and drawn once the activity finishes starting.
		controller.get().onLoadFinished(null, places);
		controller.start().postCreate(null).resume().visible();
		// All four places from the provider's cursor are drawn once the map is ready.
		assertEquals(4, TestSupport.map(controller.get()).getMarkers().size());

		controller.get().findViewById(R.id.showdetailsIv).performClick();
		latestDialog();
		// Recreating while the results dialog is open must restore the dialog with the same list.
		// Choosing from the restored list must still add a marker on the new activity's map.
		controller.recreate();
		AlertDialog restored = latestDialog();
		assertEquals("(4) result(s) found", shadowOf(restored).getTitle().toString());
		ListView list = (ListView) ((ViewGroup) restored.findViewById(android.R.id.custom)).getChildAt(0);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("Name: Brew Lane Coffee", TestSupport.text(second, R.id.name_tv));
		list.performItemClick(second, 1, 1);
		List<Marker> markers = TestSupport.map(controller.get()).getMarkers();
		assertEquals(12.9718, markers.get(markers.size() - 1).getPosition().latitude, 1e-9);
	}

	@Test
	public void savesATagFromAMapsLink() {
		// The daddr parameter carries latitude, longitude and, in brackets, name=description with
		// + for spaces. The activity opens titled Save Tag with those values prefilled in the
		// dialog.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=12.5,77.6(Cafe=Corner+shop)"));
		TagTheSpotActivity activity = Robolectric.buildActivity(TagTheSpotActivity.class, link).setup().get();
		assertEquals("Save Tag", activity.getTitle().toString());
		shadowOf(activity).clickMenuItem(R.id.tagplace);
		AlertDialog dialog = latestDialog();
		assertEquals("Cafe", ((EditText) dialog.findViewById(R.id.tagname_et)).getText().toString());
		assertEquals("Corner shop", ((EditText) dialog.findViewById(R.id.tagdesc_et)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		LocationItem saved = LocationItem.getDataFromTagTheSpotProvider(activity, 1);
		assertEquals("Cafe", saved.mTagName);
		assertEquals(77.6, saved.mLocLongitude, 1e-9);
		assertEquals("Place has been saved successfully", ShadowToast.getTextOfLatestToast());

		// A daddr without a longitude cannot be parsed. The activity toasts an error and finishes
		// during create alone, and no second row is saved.
		Intent malformed = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=12.5(Cafe)"));
		TagTheSpotActivity refused = Robolectric.buildActivity(TagTheSpotActivity.class, malformed).create().get();
		assertEquals("Error in parsing the URL...", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
		assertNull(LocationItem.getDataFromTagTheSpotProvider(activity, 2));
	}

	@Test
	public void tipsDialogCanBeTurnedOff() {
		Robolectric.buildActivity(TagTheSpotActivity.class).setup();
		AlertDialog tips = latestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Tag_spot_screen_tips),
				((TextView) tips.findViewById(R.id.tipstextview)).getText().toString());
		((CheckBox) tips.findViewById(R.id.chkbox)).setChecked(true);
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(SharedPref.getBooleanValueFromSharedPref(RuntimeEnvironment.getApplication(), true,
				SharedPref.SHOW_TAG_SPOT_SCREEN_TIPS_SHARED_PREF_KEY));

		// A second activity shows no new tips dialog, so the latest dialog is still the first one.
		Robolectric.buildActivity(TagTheSpotActivity.class).setup();
		assertSame(tips, latestDialog());
	}
}
