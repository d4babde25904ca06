package com.google.android.gms.maps.model;

/** Stand-in for the Maps API's Polygon (not served here); the app only declares a field of it. */
public final class Polygon {
}
