package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider (not served here; it needs the Play services
 * app). Each request is handed on to Android's LocationManager (GPS provider), so every fix
 * reaches the app's listener on the main thread.
 */
public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> mForwarders = new HashMap<LocationListener, android.location.LocationListener>();

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		removeLocationUpdates(client, listener);
		mForwarders.put(listener, forwarder);
		locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forwarder, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forwarder = mForwarders.remove(listener);
		if (forwarder != null)
			locationManager(client).removeUpdates(forwarder);
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
