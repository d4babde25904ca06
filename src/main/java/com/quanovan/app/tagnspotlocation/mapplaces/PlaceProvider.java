package com.quanovan.app.tagnspotlocation.mapplaces;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.quanovan.app.tagnspotlocation.mapdirection.DirectionFetcherAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only provider over the Places text-search web service. query() sends selectionArgs[0]
 * (e.g. "query=coffee+shop&location=12.97,77.59&radius=5000") as the request's parameters and
 * returns one row a place: name, address, latitude, longitude, rating and icon URL, all strings.
 * An unreachable service or a status other than OK gives an empty cursor.
 */
public class PlaceProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quanovan.app.tagnspotlocation.mapplaces.PlaceProvider";
	public static final Uri NEARBY_SEARCH_URI = Uri.parse("content://" + AUTHORITY + "/nearbysearch");

	private static final String[] COLUMNS = { "name", "address", "latitude", "longitude", "rating", "icon" };

	/**
	 * Given to a place with no rating. It sorts below every number, since results are sorted by
	 * rating as text.
	 */
	public static final String NO_RATING = "-";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		try {
			String url = DirectionFetcherAsyncTask.getMapsApiUrl() + "/maps/api/place/textsearch/json?" + selectionArgs[0];
			JSONObject json = new JSONObject(DirectionFetcherAsyncTask.readUrl(url));
			if (!"OK".equals(json.getString("status")))
				return cursor;
			JSONArray results = json.getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				JSONObject place = results.getJSONObject(i);
				JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
				cursor.addRow(new Object[] { place.getString("name"), place.optString("formatted_address"),
						location.getString("lat"), location.getString("lng"),
						place.has("rating") ? place.getString("rating") : NO_RATING, place.optString("icon") });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Read-only provider " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only provider " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Read-only provider " + uri);
	}
}
