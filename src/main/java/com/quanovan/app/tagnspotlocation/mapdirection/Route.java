/*
 * Holds one direction route: the north-east and south-west corners of its bounding box, a single
 * Leg, and the route's decoded points as LatLng values. It only stores what callers set; nothing
 * here parses, decodes or checks the bounds against the points.
 */
package com.quanovan.app.tagnspotlocation.mapdirection;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Route 
{
    private CoordinateParcelable mBoundNorthEast;
    private CoordinateParcelable mBoundSouthwest;
    private Leg mLeg;
    /**
     * Starts null, and the getter returns the caller's own list object, so changes made through
     * either reference are shared.
     */
    private ArrayList<LatLng> decodedRoutePoints;

    public ArrayList<LatLng> getDecodedRoutePoints() {
        return decodedRoutePoints;
    }

    public void setDecodedRoutePoints(ArrayList<LatLng> decodedRoutePoints) {
        this.decodedRoutePoints = decodedRoutePoints;
    }

    public CoordinateParcelable getBoundNorthEast() {
        return mBoundNorthEast;
    }

    public void setBoundNorthEast(CoordinateParcelable bound_northEast) {
        this.mBoundNorthEast = bound_northEast;
    }

    public CoordinateParcelable getBoundSouthwest() {
        return mBoundSouthwest;
    }

    public void setBoundSouthwest(CoordinateParcelable bound_southwest) {
        this.mBoundSouthwest = bound_southwest;
    }

    public Leg getLeg() {
        return mLeg;
    }

    public void setLeg(Leg leg) {
        this.mLeg = leg;
    }
    
}
