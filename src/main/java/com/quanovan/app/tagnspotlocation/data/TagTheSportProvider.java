/*
 * Content provider that stores tagged spots in a single SQLite table and exposes it through
 * content URIs. A static UriMatcher sorts incoming URIs into the whole table or one row picked by
 * a numeric id, and anything else is rejected with IllegalArgumentException. Each query, insert,
 * update and delete gets its database through the TagSpotDbHelper created in onCreate, so onCreate
 * must run before any other call. Writes call notifyChange on the URI, and query cursors register
 * for notifications on their URI, so observers of either shape are told to reload.
 */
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

public class TagTheSportProvider extends ContentProvider{
		 
		    /**
		     * URIs are routed to this provider only when their authority equals this string, so it
		     * must match the authority the provider is registered under.
		     */
		    public static final String AUTHORITY = "com.quanovan.app.tagnspotlocation.data.TagTheSportProvider.Provider";		 
		    public static final String DATABASE_NAME = "tagspot.db";
		    public static final int DATABASE_VERSION = 1;
		    public static final String TAGSPOT_TABLE = "tagspot_table";
		    public static final String SCHEME = "content://";
		    public static final String PATH_CHANNEL = "/" + TAGSPOT_TABLE;
		    public static final String PATH_CHANNEL_ID = PATH_CHANNEL + "/";
		    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CHANNEL);
		    /**
		     * The trailing slash lets a caller append a row id as text, which yields the table/#
		     * shape that the matcher sends to the single-row branches.
		     */
		    public static final Uri CONTENT_URI_WITH_ID = Uri.parse(SCHEME + AUTHORITY + PATH_CHANNEL_ID);
		    private TagSpotDbHelper mDbHelper;
		    /**
		     * Because _ID is an INTEGER PRIMARY KEY, it aliases SQLite's rowid, so the id returned
		     * by insert is the row's _ID. Under SQLite affinity rules, the declared type "double"
		     * gives REAL affinity and "long" gives NUMERIC affinity.
		     */
		    private static String CREATE_TAGSPOT_TABLE = 
		    	    "CREATE TABLE " + TAGSPOT_TABLE + " (" +
		    	    TagSpotDetail._ID + " INTEGER PRIMARY KEY, " +		    	    
		    	    TagSpotDetail.TAGSPOT_TAG_NAME + " TEXT, " +
		    	    TagSpotDetail.TAGSPOT_TAG_DESC_NAME + " TEXT, " +
		    	    TagSpotDetail.TAGSPOT_LATITUDE + " double, " +
		    	    TagSpotDetail.TAGSPOT_LONGTITUDE + " double, " +
		    	    TagSpotDetail.TAGSPOT_ADDRESS + " TEXT, " +
		    	    TagSpotDetail.TAGSPOT_TAG_DATE + " long " +
		    	    ");";

			private static final int TAGSPOT_BASE_URI_INDEX = 1;
			private static final int TAGSPOT_URI_WITH_ID_INIDEX = 2;
			/**
			 * For any URI not added below, match returns NO_MATCH (-1), which reaches the default
			 * branch of each switch.
			 */
			private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			static {
			    sUriMatcher.addURI(AUTHORITY, TAGSPOT_TABLE, TAGSPOT_BASE_URI_INDEX);
			    // "#" matches only a numeric segment, so the id read from path segment 1 in query,
			    // delete and update is always digits.
			    sUriMatcher.addURI(AUTHORITY, TAGSPOT_TABLE + "/#", TAGSPOT_URI_WITH_ID_INIDEX);
			}
			/**
			 * Maps each column to itself. Once set on a SQLiteQueryBuilder, a requested column
			 * missing from the map makes the query throw, and a null projection selects every
			 * mapped column.
			 */
			private static HashMap<String, String> sProjectionMap;
			static {
			    sProjectionMap = new HashMap<String, String>();
			    sProjectionMap.put(TagSpotDetail._ID, TagSpotDetail._ID);
			    sProjectionMap.put(TagSpotDetail.TAGSPOT_TAG_NAME, TagSpotDetail.TAGSPOT_TAG_NAME);
			    sProjectionMap.put(TagSpotDetail.TAGSPOT_TAG_DESC_NAME, TagSpotDetail.TAGSPOT_TAG_DESC_NAME);
			    sProjectionMap.put(TagSpotDetail.TAGSPOT_LATITUDE, TagSpotDetail.TAGSPOT_LATITUDE);
			    sProjectionMap.put(TagSpotDetail.TAGSPOT_LONGTITUDE, TagSpotDetail.TAGSPOT_LONGTITUDE);
			    sProjectionMap.put(TagSpotDetail.TAGSPOT_ADDRESS, TagSpotDetail.TAGSPOT_ADDRESS);
			    sProjectionMap.put(TagSpotDetail.TAGSPOT_TAG_DATE, TagSpotDetail.TAGSPOT_TAG_DATE);
			    					 
			}

			/**
			 * Delegates to the helper, which opens the database file, or creates it through
			 * onCreate, on first use.
			 */
			public SQLiteDatabase getReadableDatabase() {
				return mDbHelper.getReadableDatabase();
			}

			/**
			 * Column names for the table. _ID comes from BaseColumns, and the private constructor
			 * keeps the class from being instantiated.
			 */
			public class TagSpotDetail implements BaseColumns {
			    
			   public static final String TAGSPOT_TAG_NAME = "TAGSPOT_TAG_NAME"; // String
			   public static final String TAGSPOT_TAG_DESC_NAME = "TAGSPOT_TAG_DESC_NAME"; // String
			   public static final String TAGSPOT_LATITUDE = "TAGSPOT_LATITUDE"; // double
			   public static final String TAGSPOT_LONGTITUDE = "TAGSPOT_LONGTITUDE"; // double			   			
			   public static final String TAGSPOT_ADDRESS = "TAGSPOT_ADDRESS"; // String (Address)
			   public static final String TAGSPOT_TAG_DATE = "TAGSPOT_TAG_DATE"; // long
			   
			   private TagSpotDetail() {}
			}  			
					 
			private static class TagSpotDbHelper extends SQLiteOpenHelper {
			    public TagSpotDbHelper(Context ctx) {
			        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
			    }
			 
			    @Override
			    public void onCreate(SQLiteDatabase db) {
			        db.execSQL(CREATE_TAGSPOT_TABLE);
			    }
			 
			    
			    /**
			     * Any rise in DATABASE_VERSION drops the table and recreates it empty, so every
			     * stored spot is lost.
			     */
			    @Override
			    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			        db.execSQL("DROP TABLE IF EXISTS " + TAGSPOT_TABLE);
			        onCreate(db);
			    }
			}
		 
			public SQLiteDatabase getWritableDatabase() {
				return mDbHelper.getWritableDatabase();
			}
			 
			@Override
			public boolean onCreate() {
			    // Only builds the helper here. The database itself is opened lazily on the first
			    // read or write.
			    mDbHelper = new TagSpotDbHelper(getContext());
			    return true;
			}		 


			public Cursor query(Uri uri, String[] projection, String selection,
				    String[] selectionArgs, String sortOrder)
				{
				    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				    qb.setTables(TAGSPOT_TABLE);
				 
				    switch (sUriMatcher.match(uri))
				    {
				        case TAGSPOT_BASE_URI_INDEX:
				            qb.setProjectionMap(sProjectionMap);
				            break;
				 
				        case TAGSPOT_URI_WITH_ID_INIDEX:
				            qb.setProjectionMap(sProjectionMap);
				            qb.appendWhere(TagSpotDetail._ID + "=" + uri.getPathSegments().get(1));
				            break;
				 
				        default:
				            throw new IllegalArgumentException("Unknown URI " + uri);
				    }
				 
				    String orderBy = sortOrder;
				 
				    SQLiteDatabase db = getReadableDatabase();
				 
				    Cursor c = qb.query(
				        db,            // The database to query
				        projection,    // The columns to return from the query
				        selection,     // The columns for the where clause
				        selectionArgs, // The values for the where clause
				        null,          // don't group the rows
				        null,          // don't filter by row groups
				        orderBy        // The sort order
				    );
				 
				    // Tell the cursor what uri to watch, so it knows when its source data changes
				    c.setNotificationUri(getContext().getContentResolver(), uri);
				    return c;
				}		 

				/**
				 * Returns null for every URI, so no MIME type is reported for either URI shape.
				 */
				public String getType(Uri uri)
				{
				    return null;
				}
				

				public Uri insert(Uri uri, ContentValues initialValues)
				{
				    long rowId = 0;
				    // Only the base URI is accepted. A URI that already carries an id falls
				    // through to the IllegalArgumentException below.
				    if (sUriMatcher.match(uri) == TAGSPOT_BASE_URI_INDEX)
				    {
				        rowId = getWritableDatabase().insert(TAGSPOT_TABLE, null, initialValues);
				        // insert returns -1 on failure. On success the caller gets back the new
				        // row's URI.
				        if (rowId > 0)
				        {
				            getContext().getContentResolver().notifyChange(uri, null);
				            // For a new rowId of 7, this returns the base URI with "/7" appended,
				            // which is the single-row shape the matcher accepts.
				            return ContentUris.withAppendedId(uri, rowId);
				        }
					 
				        throw new SQLException("Failed to insert row into " + uri);
				    }
				    throw new IllegalArgumentException("Unknown URI " + uri);
				}
		 
				

				public int delete(Uri uri, String selection, String[] selectionArgs)
				{
				    SQLiteDatabase db = getWritableDatabase();
				    int count = 0;
				    switch (sUriMatcher.match(uri))
				    {
				        case TAGSPOT_BASE_URI_INDEX:
				            // Passing a null selection makes SQLiteDatabase.delete remove every
				            // row in the table.
				            count = db.delete(TAGSPOT_TABLE, selection, selectionArgs);
				            break;
				 
				        case TAGSPOT_URI_WITH_ID_INIDEX:
				            String rowId = uri.getPathSegments().get(1);
				            // With id 5 and selection "TAGSPOT_TAG_NAME = ?", the clause becomes
				            // "_id = 5 AND TAGSPOT_TAG_NAME = ?", and selectionArgs still bind to
				            // the caller's placeholders.
				            String finalWhere = TagSpotDetail._ID + " = " + rowId;
				            if (selection != null)
				            {
				                finalWhere = finalWhere + " AND " + selection;
				            }
				            count = db.delete(TAGSPOT_TABLE, finalWhere, selectionArgs);
				            break;
				 
				        default:
				            throw new IllegalArgumentException("Unknown URI " + uri);
				    }
				 
				    // Observers are notified even when count is 0.
				    getContext().getContentResolver().notifyChange(uri, null);
				    return count;
				}
				

				public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
				{
				    SQLiteDatabase db = getWritableDatabase();
				    int count = 0;
				    switch (sUriMatcher.match(uri))
				    {
				        case TAGSPOT_BASE_URI_INDEX:
				            count = db.update(TAGSPOT_TABLE, values, selection, selectionArgs);
				            break;
				            
				 
				        case TAGSPOT_URI_WITH_ID_INIDEX:
				            String rowId = uri.getPathSegments().get(1);
				            // Builds the same id-plus-selection clause as delete, so the update
				            // touches at most the one row with that id.
				            String finalWhere = TagSpotDetail._ID + " = " + rowId;
				            if (selection != null)
				            {
				                finalWhere = finalWhere + " AND " + selection;
				            }
				            count = db.update(TAGSPOT_TABLE, values, finalWhere, selectionArgs);
				            break;
				 
				        default:
				            throw new IllegalArgumentException("Unknown URI " + uri);
				    }
				 
				    getContext().getContentResolver().notifyChange(uri, null);
				    return count;
				}
				 
}
