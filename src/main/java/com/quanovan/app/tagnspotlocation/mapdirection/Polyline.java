package com.quanovan.app.tagnspotlocation.mapdirection;

import com.google.android.maps.GeoPoint;

import java.util.List;

/** Holds the encoded points of a direction path
 * together with their decoded geo points
 */
public class Polyline{
    /**
     * The encoded string and the decoded points are set separately; nothing here keeps them in
     * step.
     */
    private String mPoints;
    private List<GeoPoint> mDecodedGeoPoints;
    
    public String getPoints()
    {
    return mPoints;
}

public void setPoints(String points) 
{
    this.mPoints = points;
}

    public List<GeoPoint> getDecodedGeoPoints() {
        return mDecodedGeoPoints;
    }

    public void setDecodedGeoPoints(List<GeoPoint> decodedGeoPoints) {
        this.mDecodedGeoPoints = decodedGeoPoints;
    }
}
