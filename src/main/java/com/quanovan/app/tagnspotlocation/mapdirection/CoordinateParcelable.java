/*
 * Carries one latitude/longitude pair through a Parcel as two doubles, latitude first, rebuilt by
 * CREATOR in the same order.
 */
package com.quanovan.app.tagnspotlocation.mapdirection;

import android.os.Parcel;
import android.os.Parcelable;

/** A latitude/longitude pair that can travel in a Parcel. */
public class CoordinateParcelable implements Parcelable
{
    private double mLatitude;
    private double mLongitude;

    public CoordinateParcelable(double latitude, double longitude)
    {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitide() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match createFromParcel.
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    public static final Parcelable.Creator<CoordinateParcelable> CREATOR = new Parcelable.Creator<CoordinateParcelable>()
            {
                @Override
                public CoordinateParcelable createFromParcel(Parcel source)
                {
                    // Java evaluates arguments left to right, so the first readDouble becomes the
                    // latitude, matching writeToParcel.
                    return new CoordinateParcelable(source.readDouble(), source.readDouble());
                }

                @Override
                public CoordinateParcelable[] newArray(int size)
                {
                    // Used by Parcel when reading arrays of this type; the slots start as null.
                    return new CoordinateParcelable[size];
                }
            };
}
