package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Stand-in for the Maps API's Marker (not served here): a marker kept by the stand-in GoogleMap. */
public final class Marker {
	private final GoogleMap mMap;
	private LatLng mPosition;
	private final String mTitle;
	private String mSnippet;
	private BitmapDescriptor mIcon;

	public Marker(GoogleMap map, MarkerOptions options) {
		mMap = map;
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mSnippet = options.mSnippet;
		mIcon = options.mIcon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
	}

	/** The bitmap the marker is drawn with, or null for a default (hue) marker. */
	public android.graphics.Bitmap getIconBitmap() {
		return mIcon.mBitmap;
	}

	public void remove() {
		mMap.remove(this);
	}

	public void showInfoWindow() {
		mMap.showInfoWindow(this);
	}
}
