/*
 * Shows one recorded day on a Google map. onCreate reads the day from the intent extra and asks
 * for the map asynchronously. All drawing waits for onMapReady, which configures the map and loads
 * that day's location items. The points are joined in list order by a blue line, with a green
 * marker on the first point and a red marker on the last.
 */
package com.quanovan.app.tagnspotlocation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quanovan.app.tagnspotlocation.data.Constants;
import com.quanovan.app.tagnspotlocation.data.CustomInfoWindowAdapter;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.SharedPref;

import java.util.ArrayList;

public class LocationTrackViewActivity extends Activity implements OnMapReadyCallback{
	public static final String TAG = "LocationTrackViewActivity";
	/**
	 * Stays null when the intent carries no day extra, and is then passed to the provider query as
	 * is.
	 */
	private String mFormattedDay = null; 

	private GoogleMap mGoogleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mFormattedDay = bundle.getString(Constants.EXTRA_INTENT_TRACK_VIEW_DAY_FLAG);
			}
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.location_history_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings: {
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		}
		case android.R.id.home: {
			finish();
			break;
		}
		}
		// Both handled cases fall through to the default handling and return its result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Initialize variables & setattributes
	 */
	private void initilizeMap() {
		// Needs mGoogleMap, so it is only called from onMapReady after the field is set.
		mGoogleMap
				.setInfoWindowAdapter(new CustomInfoWindowAdapter(LocationTrackViewActivity.this));
		setMapAttributes();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mGoogleMap != null) {
			mGoogleMap.clear();
		}
		mGoogleMap = null;
		super.onDestroy();
	}

	private void setMapAttributes() {
		// Showing the my-location layer needs location permission at run time.
		mGoogleMap.setMyLocationEnabled(true);

		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
		mGoogleMap.setBuildingsEnabled(true);
	}

	/**
	 * isStartLoc true gives a green marker titled Start Position, false a red one titled End
	 * Position, with the address as snippet. Each call moves the camera to its marker at zoom 12.
	 */
	private void setMarkerData(LocationItem locItem, boolean isStartLoc ) {
		LatLng tappedLatLng = new LatLng(locItem.mLocLatitude, locItem.mLocLongitude);
		float resIcon = BitmapDescriptorFactory.HUE_GREEN ;
		String title = "<b>Start Position</b>";
		if(!isStartLoc){
			resIcon = BitmapDescriptorFactory.HUE_RED ;
			title = "<b>End Position</b>";
		}
		
		Marker mTappedMarker = mGoogleMap.addMarker(new MarkerOptions().position(tappedLatLng)
				.title(title).snippet(locItem.mLocAddress)
				.icon(BitmapDescriptorFactory.defaultMarker(resIcon)).draggable(false));

		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(mTappedMarker.getPosition().latitude, mTappedMarker.getPosition().longitude))
				.zoom(12).build();

		mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		initilizeMap();
		if(mGoogleMap != null){
			// Traffic follows the stored preference, off when nothing is stored.
			mGoogleMap.setTrafficEnabled(SharedPref.getBooleanValueFromSharedPref(LocationTrackViewActivity.this, false, SharedPref.MAP_TRAFFIC_SHARED_PREF_KEY));
			PolylineOptions polylineOptions = new PolylineOptions().width(10).color(Color.BLUE);
			ArrayList<LocationItem> mLocationItemList = LocationItem.getDataFromLocationProvider(LocationTrackViewActivity.this, mFormattedDay);
			for(int i = 0; i<mLocationItemList.size(); i++){
				LocationItem locationItem = mLocationItemList.get(i);
				polylineOptions.add(new LatLng(locationItem.mLocLatitude, locationItem.mLocLongitude));
			}
			// With no items nothing is drawn and the camera stays put. With one item, both markers
			// land on the same point.
			if(mLocationItemList.size() > 0){
				mGoogleMap.addPolyline(polylineOptions);
				LocationItem locationItemStart = mLocationItemList.get(0);
				setMarkerData(locationItemStart, true);
				
				LocationItem locationItemEnd = mLocationItemList.get(mLocationItemList.size() - 1);
				// The end marker is placed last, so its camera move is the last one requested.
				setMarkerData(locationItemEnd, false);
			}
		}
	}

}
