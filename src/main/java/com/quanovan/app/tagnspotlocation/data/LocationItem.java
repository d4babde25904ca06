/*
 * Models one saved point and moves it to and from two content providers. The tag-the-spot methods
 * map name, description, position, address and time onto TagTheSportProvider columns and find rows
 * by dbId. The track-location methods store position, address and time, plus a date string derived
 * from the time, and delete or list rows by that string. Reads turn cursor rows back into items,
 * and an exception during reading ends the read without being rethrown.
 */
package com.quanovan.app.tagnspotlocation.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class LocationItem {

    /**
     * Stored as-is in the tag date or millisecond column and, for track rows, also turned into the
     * formatted date text.
     */
    public long mUpdatedTime;

    public double mLocLatitude;
    public double mLocLongitude;
    public String mLocAddress;

    //Tag spot data
    public int dbId;
    public String mTagName;
    public String mTagDesc;

    public LocationItem() {
        //do nothing...
    }

    /**
     * Builds an untagged item; dbId, name and description keep their defaults (0, null, null)
     * until set.
     */
    public LocationItem(double latitude, double longitude, String address, long updatedTime) {
        mLocLatitude = latitude;
        mLocLongitude = longitude;
        mLocAddress = address;
        mUpdatedTime = updatedTime;

    }

    /**
     * Update and delete find the row by dbId, so it must be the provider's row id for those calls
     * to match.
     */
    public LocationItem(int tagDbId, String tagName, String tagDesc, double latitude, double longitude, String address, long updatedTime) {
        dbId = tagDbId;
        mTagName = tagName;
        mTagDesc = tagDesc;
        mLocLatitude = latitude;
        mLocLongitude = longitude;
        mLocAddress = address;
        mUpdatedTime = updatedTime;
    }

    @Override
    public String toString() {
        return "dbId=" + dbId + ":mTagName=" + mTagName + ":mTagDesc=" + mTagDesc + ":mLocLatitude=" + mLocLatitude + ":mLocLongitude=" + mLocLongitude + ":mLocAddress=" + mLocAddress + ":mUpdatedTime=" + mUpdatedTime;
    }

    //Tag the spot database code [START]
    public static Uri addDataToTagTheSpotProvider(Context ctx, LocationItem locItem) {

        // dbId is not written, so the provider assigns the row id.
        ContentValues cv = new ContentValues();
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_NAME, locItem.mTagName);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_DESC_NAME, locItem.mTagDesc);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_LATITUDE, locItem.mLocLatitude);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_LONGTITUDE, locItem.mLocLongitude);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_ADDRESS, locItem.mLocAddress);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_DATE, locItem.mUpdatedTime);

        // Returns the URI the resolver gives back for the new row; the id is not copied into
        // locItem.dbId, so take it from this URI before updating.
        Uri uri = ctx.getContentResolver().insert(TagTheSportProvider.CONTENT_URI, cv);
        return uri;
    }

    public static int updateDataToTagTheSpotProvider(Context ctx, LocationItem locItem) {
        ContentValues cv = new ContentValues();
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_NAME, locItem.mTagName);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_DESC_NAME, locItem.mTagDesc);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_LATITUDE, locItem.mLocLatitude);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_LONGTITUDE, locItem.mLocLongitude);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_ADDRESS, locItem.mLocAddress);
        cv.put(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_DATE, locItem.mUpdatedTime);

        // The row is matched by dbId through a bound ? argument, so dbId must hold the id read
        // back from the provider; the return is the number of rows changed, 0 when none matched.
        String mSelectionClause = TagTheSportProvider.TagSpotDetail._ID + " = ?";
        String[] mSelectionArgs = new String[] { String.valueOf(locItem.dbId) };

        int count = ctx.getContentResolver().update(TagTheSportProvider.CONTENT_URI, cv, mSelectionClause, mSelectionArgs);
        return count;
    }

    /**
     * Deletes the row whose id equals itemId and returns the provider's count of deleted rows.
     */
    public static int deleteDataFromTagTheSpotProvider(Context ctx, int itemId) {

        String whereClause =  TagTheSportProvider.TagSpotDetail._ID + " = ?";
        String selectionArgsItem[] = new String[] { String.valueOf(itemId) };

        int count  = ctx.getContentResolver().delete(TagTheSportProvider.CONTENT_URI, whereClause, selectionArgsItem);
        return count;
    }

    public static int deleteAllDataFromTagTheSpotProvider(Context ctx) {

        // Null selection and arguments place no filter, so every tag row is removed.
        int count  = ctx.getContentResolver().delete(TagTheSportProvider.CONTENT_URI, null, null);
        return count;
    }

    /**
     * Returns null when the cursor is null or has no row for itemId; otherwise an item filled from
     * the first matching row.
     */
    public static LocationItem getDataFromTagTheSpotProvider(Context ctx, int itemId) {

        LocationItem locItem = null;
        String whereClause =  TagTheSportProvider.TagSpotDetail._ID + " = ?";
        String selectionArgsItem[] = new String[] { String.valueOf(itemId) };

        // A null projection asks for all columns, which the getColumnIndex lookups rely on; a
        // missing column gives index -1, whose read throws and lands in the catch.
        Cursor c  = ctx.getContentResolver().query(TagTheSportProvider.CONTENT_URI, null, whereClause, selectionArgsItem, null);
        try {
            if ((c!=null) && (c.moveToFirst())) {
                locItem = new LocationItem();

                locItem.dbId =  c.getInt(c.getColumnIndex(TagTheSportProvider.TagSpotDetail._ID));

                locItem.mTagName = c.getString(c.getColumnIndex(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_NAME));
                locItem.mTagDesc = c.getString(c.getColumnIndex(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_DESC_NAME));
                locItem.mLocLatitude = c.getDouble(c.getColumnIndex(TagTheSportProvider.TagSpotDetail.TAGSPOT_LATITUDE));
                locItem.mLocLongitude = c.getDouble(c.getColumnIndex(TagTheSportProvider.TagSpotDetail.TAGSPOT_LONGTITUDE));
                locItem.mLocAddress = c.getString(c.getColumnIndex(TagTheSportProvider.TagSpotDetail.TAGSPOT_ADDRESS));
                locItem.mUpdatedTime = c.getLong(c.getColumnIndex(TagTheSportProvider.TagSpotDetail.TAGSPOT_TAG_DATE));
            }
        } catch (Exception e) {
            // return whatever was read so far
        } finally {
            // The cursor is closed on every path, including after a caught exception.
            if (c !=null){
                c.close();
            }
        }

        // An exception partway through still returns a non-null item whose later fields keep their
        // defaults.
        return locItem;
    }
    //Tag the spot database code [END]

    //Track location database code [START]
    public static Uri addDataToLocationProvider(Context ctx, LocationItem locItem) {

        // The formatted date is computed from mUpdatedTime and stored beside it, because the
        // delete and list methods below match rows on that text rather than on the time.
        String formattedDate = Utils.getDateTimeString(locItem.mUpdatedTime);
        ContentValues cv = new ContentValues();
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_FORMATTED_DATE, formattedDate);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_LATITUDE, locItem.mLocLatitude);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_LONGTITUDE, locItem.mLocLongitude);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_ADDRESS, locItem.mLocAddress);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_DATE_IN_MS, locItem.mUpdatedTime);

        // MyLocationProvider throws SQLException if the insert gives no positive row id; otherwise
        // the URI ends with the new id, such as location_table/5.
        Uri uri = ctx.getContentResolver().insert(MyLocationProvider.CONTENT_URI, cv);
        return uri;
    }

    public static int updateDataToLocationProvider(Context ctx, LocationItem locItem) {
        // Recomputing the date text keeps it in step with mUpdatedTime, so a changed time moves
        // the row into the group for its new date.
        String formattedDate = Utils.getDateTimeString(locItem.mUpdatedTime);
        ContentValues cv = new ContentValues();
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_FORMATTED_DATE, formattedDate);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_LATITUDE, locItem.mLocLatitude);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_LONGTITUDE, locItem.mLocLongitude);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_ADDRESS, locItem.mLocAddress);
        cv.put(MyLocationProvider.LocDetail.LOC_DETAIL_DATE_IN_MS, locItem.mUpdatedTime);

        // Same id rule as the tag update: with no matching dbId nothing changes and 0 is returned.
        String mSelectionClause = MyLocationProvider.LocDetail._ID + " = ?";
        String[] mSelectionArgs = new String[] { String.valueOf(locItem.dbId) };

        int count = ctx.getContentResolver().update(MyLocationProvider.CONTENT_URI, cv, mSelectionClause, mSelectionArgs);
        return count;
    }

    public static int deleteDataFromLocationProvider(Context ctx, String formattedDate) {

        // Removes every track row whose stored date text equals formattedDate exactly, so the
        // string must come from the same formatting used at insert.
        String whereClause =  MyLocationProvider.LocDetail.LOC_DETAIL_FORMATTED_DATE + " = ?";
        String selectionArgsItem[] = new String[] { formattedDate };

        int count  = ctx.getContentResolver().delete(MyLocationProvider.CONTENT_URI, whereClause, selectionArgsItem);
        return count;
    }

    public static int deleteAllDataFromLocationProvider(Context ctx) {

        // No filter, so the whole location table is emptied.
        int count  = ctx.getContentResolver().delete(MyLocationProvider.CONTENT_URI, null, null);
        return count;
    }

    public static ArrayList<LocationItem> getDataFromLocationProvider(Context ctx, String formattedDate) {

        String whereClause =  MyLocationProvider.LocDetail.LOC_DETAIL_FORMATTED_DATE + " = ?";
        String selectionArgsItem[] = new String[] { formattedDate };
        // Rows come back in ascending order of the millisecond column, earliest time first.
        String sortOrder = MyLocationProvider.LocDetail.LOC_DETAIL_DATE_IN_MS + " COLLATE LOCALIZED ASC";

        Cursor c  = ctx.getContentResolver().query(MyLocationProvider.CONTENT_URI, null, whereClause, selectionArgsItem, sortOrder);
        ArrayList<LocationItem> mLocationItemList = new ArrayList<LocationItem>();
        try {
            // A null cursor or empty result leaves the list empty; the method never returns null.
            if ((c!=null) && (c.moveToFirst())) {
                do {
                    LocationItem locItem = new LocationItem();

                    locItem.dbId =  c.getInt(c.getColumnIndex(MyLocationProvider.LocDetail._ID));

                    // Track rows have no tag name, so the date text is carried in mTagName and
                    // mTagDesc stays null.
                    locItem.mTagName = c.getString(c.getColumnIndex(MyLocationProvider.LocDetail.LOC_DETAIL_FORMATTED_DATE));

                    locItem.mLocLatitude = c.getDouble(c.getColumnIndex(MyLocationProvider.LocDetail.LOC_DETAIL_LATITUDE));
                    locItem.mLocLongitude = c.getDouble(c.getColumnIndex(MyLocationProvider.LocDetail.LOC_DETAIL_LONGTITUDE));
                    locItem.mLocAddress = c.getString(c.getColumnIndex(MyLocationProvider.LocDetail.LOC_DETAIL_ADDRESS));
                    locItem.mUpdatedTime = c.getLong(c.getColumnIndex(MyLocationProvider.LocDetail.LOC_DETAIL_DATE_IN_MS));

                    mLocationItemList.add(locItem);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // return the items read so far
        } finally {
            if (c !=null){
                c.close();
            }
        }

        return mLocationItemList;
    }
    //Track location database code [END]
}
