/*
 * Checks the static helpers in Utils under Robolectric, so intents, system services and resources
 * behave as on a device. Started activities are read back from the activity's shadow. Network and
 * location state is set on the shadows of ConnectivityManager and LocationManager before the
 * helpers that read it are called.
 */
package com.quanovan.app.tagnspotlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void startsShareMediaAndRateIntents() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Utils.startShare(activity, "Share via", "Location:", "http://maps.google.com/maps?q=1.0,2.0");
		// startShare launches a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("http://maps.google.com/maps?q=1.0,2.0", share.getStringExtra(Intent.EXTRA_TEXT));

		Uri image = Uri.parse("content://media/1");
		// The boolean picks the MIME type: true shares as an image, false as a video.
		Utils.startMedia(activity, image, "Look", true);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent media = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", media.getType());
		assertEquals(image, media.getParcelableExtra(Intent.EXTRA_STREAM));
		Utils.startMedia(activity, image, "Look", false);
		assertEquals("video/*", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		Utils.rateApp(activity);
		// rateApp opens a market URI for this app's own package.
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		// getCurrentLocMapUrl writes the coordinates in the q parameter as latitude,longitude.
		assertEquals("http://maps.google.com/maps?q=12.5,77.25", Utils.getCurrentLocMapUrl(12.5, 77.25));

		ProgressDialog progress = Utils.showProgressDialog(activity, "Loading...");
		assertTrue(progress.isShowing());
		// The progress dialog is shown immediately and cannot be cancelled by the user.
		assertFalse(shadowOf(progress).isCancelable());
	}

	@Test
	public void checksNetworkAndGps() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric leaves the networks' type names unset; the framework names them.
		for (NetworkInfo info : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		// With the default networks connected, a connection is reported. Once every network is
		// disconnected, the helper returns false and an "Internet not available" toast appears.
		assertTrue(Utils.haveNetworkConnection(activity, true));
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		assertFalse(Utils.haveNetworkConnection(activity, true));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Internet not available"));

		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// isGPSenabled is true when either the GPS or the network provider is on: both off gives
		// false, and network alone gives true.
		assertFalse(Utils.isGPSenabled(activity));
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(Utils.isGPSenabled(activity));
	}

	@Test
	public void formatsAndComputesValues() {
		// A hundredth of a degree of longitude on the equator is about 0.01 * 111.32 km = 1113.2
		// m, accepted within 2 m, so calculateDistance returns metres.
		assertEquals(1113.2, Utils.calculateDistance(0, 0, 0, 0.01), 2.0);
		Calendar cal = Calendar.getInstance();
		cal.set(2026, Calendar.MARCH, 7, 23, 59);
		// The expected text is built from the same calendar with the locale's short month name, so
		// the check holds in any locale; the day is two digits and the parts are joined by dashes.
		assertEquals(String.format("%tb-07-2026", cal), Utils.getDateTimeString(cal.getTimeInMillis()));
		// pad adds a leading zero only below 10.
		assertEquals("07", Utils.pad(7));
		assertEquals("10", Utils.pad(10));

		Set<Integer> animations = new HashSet<Integer>(Arrays.asList(R.anim.together, R.anim.bounce, R.anim.fade_in,
				R.anim.fade_out, R.anim.move, R.anim.scale, R.anim.slide_down, R.anim.slide_up));
		Set<Integer> seen = new HashSet<Integer>();
		// Four hundred draws make it very likely that each of the eight animations appears, and
		// set equality also proves no other resource is returned.
		for (int i = 0; i < 400; i++)
			seen.add(Utils.getRandomAnimationFile());
		assertEquals(animations, seen);
	}

	@Test
	public void picksTheMarkerIconFromTheTag() {
		// Icons are chosen by keywords in the name or the description. "Home office" gives house
		// even though it also contains office, so the house rule takes precedence.
		assertEquals(R.drawable.house, Utils.getTagBasedIcon("Home office", null));
		// The description alone can match, and case is ignored: "OFFICE block" selects office.
		assertEquals(R.drawable.office, Utils.getTagBasedIcon("Work", "OFFICE block"));
		assertEquals(R.drawable.hospital, Utils.getTagBasedIcon("Medical centre", ""));
		assertEquals(R.drawable.restaurant, Utils.getTagBasedIcon("Food court", null));
		// "Card shop" gives car, so keywords match as substrings, not whole words.
		assertEquals(R.drawable.car, Utils.getTagBasedIcon("Card shop", null));
		assertEquals(R.drawable.mall, Utils.getTagBasedIcon("Shopping", null));
		// The name LocationTrackViewActivity gets dot_circle, and a tag matching no rule falls
		// back to default_icon.
		assertEquals(R.drawable.dot_circle, Utils.getTagBasedIcon("LocationTrackViewActivity", null));
		assertEquals(R.drawable.default_icon, Utils.getTagBasedIcon("Park", "Green"));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationItem school = new LocationItem(-1, "School", null, 1, 2, null, 0);
		// createBitmap builds the marker bitmap from the tag's icon resource, and a School tag
		// yields the school drawable.
		Marker marker = new GoogleMap().addMarker(new MarkerOptions().position(new LatLng(1, 2)).icon(Utils.createBitmap(activity, school)));
		assertEquals(R.drawable.school, shadowOf(marker.getIconBitmap()).getCreatedFromResId());
	}
}
