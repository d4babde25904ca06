package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Maps API's BitmapDescriptor (not served here): a bitmap, or none for a default
 * marker, whose hue the stand-in does not draw.
 */
public final class BitmapDescriptor {
	final Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
