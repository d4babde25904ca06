package com.google.android.gms.location;

/** Stand-in for Play services' LocationRequest (not served here): the update interval. */
public class LocationRequest {
	private long mInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public long getInterval() {
		return mInterval;
	}
}
