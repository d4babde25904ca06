package com.quanovan.app.tagnspotlocation.mapdirection;

/**
 * The manoeuvre of a route step. Step writes a type as its ordinal, so the order of the constants
 * is part of the JSON and Parcel formats.
 */
public enum DirectionType {
    HEAD, TURN_LEFT, TURN_RIGHT, SLIGHT_LEFT, SLIGHT_RIGHT, CONTINUE, TAKE_THE_RAMP, EXIT_ONTO, U_TURN, NO_MATCH;

    /**
     * The inverse of ordinal(). A value outside the range gives NO_MATCH.
     */
    public static DirectionType fromInt(int value) {
        DirectionType[] types = values();
        if (value < 0 || value >= types.length)
            return NO_MATCH;
        return types[value];
    }
}
