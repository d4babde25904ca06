package com.quanovan.app.tagnspotlocation.mapdirection;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a route, from origin to destination: its steps in order, and its distance and
 * duration as display texts such as "2.3 km" and "5 mins".
 */
public class Leg
{
    private List<Step> mSteps = new ArrayList<Step>();
    private String mDistance;
    private String mDuration;

    public List<Step> getSteps() {
        return mSteps;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }
}
