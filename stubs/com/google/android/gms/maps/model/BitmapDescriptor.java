package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the Maps API's BitmapDescriptor (not served here): a bitmap, or a default marker's hue. */
public final class BitmapDescriptor {
	final Bitmap mBitmap;
	final float mHue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		mBitmap = bitmap;
		mHue = hue;
	}
}
