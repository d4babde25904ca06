package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult (not served here); the stand-in client never fails. */
public class ConnectionResult {
}
