package com.google.android.gms.maps;

/** Stand-in for Play services' OnMapReadyCallback (Google Maps Android API, not served here). */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
