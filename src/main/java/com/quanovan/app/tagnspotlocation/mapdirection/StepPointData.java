/*
 * Pairs one LatLng of a step's decoded polyline with a float distance; no unit, range or check is
 * applied here.
 */
package com.quanovan.app.tagnspotlocation.mapdirection;

import com.google.android.gms.maps.model.LatLng;

public class StepPointData
{
    private LatLng polyPoint;
    private float distance;

    public LatLng getPolyPoint() {
        return polyPoint;
    }
    public void setPolyPoint(LatLng polyPoint) {
        this.polyPoint = polyPoint;
    }
    public float getDistance() {
        return distance;
    }
    public void setDistance(float distance) {
        this.distance = distance;
    }
}
