/*
 * Records location fixes for as long as the service lives. onCreate builds a Play services client
 * and starts connecting. Once onConnected fires, fused location updates are requested with REQUEST
 * and this object as the listener, so each fix reaches onLocationChanged. That method looks up an
 * address and stores the fix with the fix's own time. onDestroy undoes this in reverse order,
 * removing the update request before disconnecting.
 */
package com.quanovan.app.tagnspotlocation;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.Utils;

/**
 * Records the phone's track while it runs: every location fix is stored in MyLocationProvider.
 * The tracking alarms set in SettingsActivity start and stop it.
 */
public class GpsService extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Location updates every 10 seconds; TagTheSpotActivity uses the same request.
	 */
	public static final LocationRequest REQUEST = LocationRequest.create().setInterval(10000);

	/**
	 * Created in onCreate and used by onConnected and onDestroy; updates can only be requested
	 * once it has connected.
	 */
	private GoogleApiClient mGoogleApiClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it; the intent may
		// then be null, and it is not read here.
		return START_STICKY;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onLocationChanged(Location location) {
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		LocationItem.addDataToLocationProvider(this,
				new LocationItem(lat, lng, Utils.getLocationAddress(this, lat, lng), location.getTime()));
	}

	@Override
	public void onDestroy() {
		// The service can be destroyed before the connection completes, and removing updates needs
		// a connected client.
		if (mGoogleApiClient.isConnected())
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
