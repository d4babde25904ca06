package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Maps API's Polyline (not served here): a line kept by the stand-in GoogleMap. */
public final class Polyline {
	private final GoogleMap mMap;
	private final List<LatLng> mPoints;

	public Polyline(GoogleMap map, List<LatLng> points) {
		mMap = map;
		mPoints = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public void remove() {
		mMap.remove(this);
	}
}
