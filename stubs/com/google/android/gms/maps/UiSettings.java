package com.google.android.gms.maps;

/** Stand-in for the Maps API's UiSettings (not served here): the stand-in map has no controls to set. */
public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}
}
