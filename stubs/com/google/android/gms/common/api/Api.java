package com.google.android.gms.common.api;

/** Stand-in for Play services' Api token (not served here): names an API a client is built with. */
public final class Api {
}
