package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the Maps API's BitmapDescriptorFactory (not served here). */
public final class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_GREEN = 120.0f;
	public static final float HUE_AZURE = 210.0f;

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}

	/**
	 * Hue is ignored here; real markers are tinted.
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null);
	}
}
