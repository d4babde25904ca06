package com.quanovan.app.tagnspotlocation.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * ContentProvider over the single location_table in locator.db. Every change notifies observers of
 * the URI that was used.
 */
public class MyLocationProvider extends ContentProvider {

    public static final String AUTHORITY = "com.quanovan.app.tagnspotlocation.data.MyLocationProvider.Provider";

    public  static final String SCHEME = "content://";

    public static final String PATH_CHANNEL = "/location_table";
    public static final String PATH_CHANNEL_ID = "/location_table/";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CHANNEL);
    /**
     * Ends with a slash, so a numeric row id must be appended before it matches the id pattern.
     */
    public static final Uri CONTENT_URI_WITH_ID = Uri.parse(SCHEME + AUTHORITY + PATH_CHANNEL_ID);

    private static final UriMatcher sUriMatcher;

    public static final String DATABASE_NAME = "locator.db";
    /**
     * Raising this runs onUpgrade, which drops the table and loses every stored row.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String LOC_DETAIL_TABLE = "location_table";

    private static final int LOC_DETAIL_BASE_URI_INDEX = 1;
    private static final int LOC_DETAIL_URI_WITH_ID_INIDEX = 2;

    private LocationDbHelper mDbHelper;

    /**
     * Create a projection map used to select columns from the database
     */
    private static HashMap<String, String> sProjectionMap;

    /**
     * _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without _id gets a new positive
     * id.
     */
    private static String CREATE_LOCATION_TABLE = "CREATE TABLE " + LOC_DETAIL_TABLE + " (" + LocDetail._ID + " INTEGER PRIMARY KEY, " + LocDetail.LOC_DETAIL_LATITUDE + " double, " + LocDetail.LOC_DETAIL_LONGTITUDE + " double, " + LocDetail.LOC_DETAIL_ADDRESS + " TEXT, " + LocDetail.LOC_DETAIL_DATE_IN_MS + " long, " + LocDetail.LOC_DETAIL_FORMATTED_DATE + " TEXT );";

    /**
     * Column names shared by the provider and its callers. _ID comes from BaseColumns as "_id".
     */
    public class LocDetail implements BaseColumns {
        private LocDetail() {

        }

        public static final String LOC_DETAIL_LATITUDE = "LOC_DETAIL_LATITUDE";
        public static final String LOC_DETAIL_LONGTITUDE = "LOC_DETAIL_LONGTITUDE";
        public static final String LOC_DETAIL_ADDRESS = "LOC_DETAIL_ADDRESS";
        public static final String LOC_DETAIL_DATE_IN_MS = "LOC_DETAIL_DATE_IN_MS";
        public static final String LOC_DETAIL_FORMATTED_DATE = "LOC_DETAIL_FORMATTED_DATE";

    }

    public SQLiteDatabase getReadableDatabase() {
        return mDbHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return mDbHelper.getWritableDatabase();
    }

    /**
     * Only builds the helper. The database file is created or opened on the first get*Database
     * call.
     */
    @Override
    public boolean onCreate() {
        mDbHelper = new LocationDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(LOC_DETAIL_TABLE);

        String orderBy;

        switch (sUriMatcher.match(uri)) {
            case LOC_DETAIL_BASE_URI_INDEX:
                // With a projection map set, asking for a column not in the map throws. A null
                // projection selects every mapped column.
                qb.setProjectionMap(sProjectionMap);
                break;

            case LOC_DETAIL_URI_WITH_ID_INIDEX:
                qb.setProjectionMap(sProjectionMap);
                qb.appendWhere(LocDetail._ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The caller's sort order is passed through unchanged. With null, SQLite picks the row
        // order.
        orderBy = sortOrder;

        SQLiteDatabase db = getReadableDatabase();
        // Get the database and run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, orderBy);

        // Tells the Cursor what URI to watch,
        // so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Only the base URI accepts inserts. An id URI throws here.
        if (sUriMatcher.match(uri) != LOC_DETAIL_BASE_URI_INDEX) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Gets a writeable database. This will trigger its creation if it
        // doesn't already exist.
        SQLiteDatabase db = getWritableDatabase();

        // Performs the insert.
        long rowId = db.insert(
                LOC_DETAIL_TABLE,        // The table to insert into.
                null,  // A hack, SQLite sets this column value to null
                // if values is empty.
                initialValues           // A map of column names, and the values to insert
                // into the columns.
        );

        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {
            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the new row's URI. SQLiteDatabase.insert returns -1 on failure, which leads
            // to the throw below.
            return ContentUris.withAppendedId(uri, rowId);
        }

        // Throw if the insert fails
        throw new SQLException("Failed to insert row into " + uri);

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Gets a writeable database reference
        SQLiteDatabase db = getWritableDatabase();

        String finalWhere;
        String rowId;
        int count;

        // Does the delete based on the Uri pattern that is input to the method
        switch (sUriMatcher.match(uri)) {

            case LOC_DETAIL_BASE_URI_INDEX:
                // A null selection deletes every row in the table.
                count = db.delete(LOC_DETAIL_TABLE, selection, selectionArgs);                 // Deletes the record
                break;

            case LOC_DETAIL_URI_WITH_ID_INIDEX:
                // If URI pattern matches the URI pattern for a single row, stores the ID value
                rowId = uri.getPathSegments().get(1);
                // The id from the path is ANDed with any caller selection, so a selection can only
                // narrow a single-row delete.
                finalWhere = LocDetail._ID + " = " + rowId;
                if (selection != null) {
                    finalWhere = finalWhere +
                            " AND " + selection;
                }

                // Does the delete and returns the number of rows deleted
                count = db.delete(LOC_DETAIL_TABLE, finalWhere, selectionArgs);                 // Deletes the record
                break;
            default:

                // If the URI is not recognized, don't do anything
                // just throw an exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Gets a content resolver instance for this context, and  use it to notify
        // ContentObservers that the data changed.
        getContext().getContentResolver().notifyChange(uri, null);

        // Returns the number of rows deleted.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();
        int count;
        // Id URIs combine the path id with the caller's selection the same way delete does. A base
        // URI with null selection updates every row.
        switch (sUriMatcher.match(uri)) {
            case LOC_DETAIL_BASE_URI_INDEX:
                count = db.update(LOC_DETAIL_TABLE, values, selection, selectionArgs);
                break;

            case LOC_DETAIL_URI_WITH_ID_INIDEX:

                // If URI pattern matches the URI pattern for a single row, stores the ID value
                String rowId = uri.getPathSegments().get(1);
                String finalWhere = LocDetail._ID + " = " + rowId;
                if (selection != null) {
                    finalWhere = finalWhere +
                            " AND " + selection;
                }

                // Does the update and returns the number of rows updated.
                count = db.update(LOC_DETAIL_TABLE, values, finalWhere, selectionArgs);
                break;

            default:
                // If the URI is not recognized, don't do anything
                // just throw an exception
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies ContentObservers that the data changed.
        getContext( ).getContentResolver( ).notifyChange(uri, null);

        // Returns the number of rows updated.
        return count;
    }

    /**
     * Owns creation and versioning of locator.db for this provider.
     */
    private static class LocationDbHelper extends SQLiteOpenHelper {

        public LocationDbHelper(Context ctx) {
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_LOCATION_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades discard all data rather than migrate it.
            db.execSQL("DROP TABLE IF EXISTS " + LOC_DETAIL_TABLE);
            onCreate(db);
        }
    }

    static {
        // Runs once at class load, so both URI patterns and the projection map exist before any
        // query. The matched path must stay equal to PATH_CHANNEL without its slash.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, LOC_DETAIL_TABLE, LOC_DETAIL_BASE_URI_INDEX);
        sUriMatcher.addURI(AUTHORITY, LOC_DETAIL_TABLE + "/#", LOC_DETAIL_URI_WITH_ID_INIDEX);

        sProjectionMap = new HashMap<String, String>();
        sProjectionMap.put(LocDetail._ID, LocDetail._ID);

        sProjectionMap.put(LocDetail.LOC_DETAIL_LATITUDE, LocDetail.LOC_DETAIL_LATITUDE);
        sProjectionMap.put(LocDetail.LOC_DETAIL_LONGTITUDE, LocDetail.LOC_DETAIL_LONGTITUDE);
        sProjectionMap.put(LocDetail.LOC_DETAIL_ADDRESS, LocDetail.LOC_DETAIL_ADDRESS);
        sProjectionMap.put(LocDetail.LOC_DETAIL_DATE_IN_MS, LocDetail.LOC_DETAIL_DATE_IN_MS);
        sProjectionMap.put(LocDetail.LOC_DETAIL_FORMATTED_DATE, LocDetail.LOC_DETAIL_FORMATTED_DATE);
    }
}
