package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (Play services, not served here). Ads never load in
 * this stand-in, so no callback is ever made.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
