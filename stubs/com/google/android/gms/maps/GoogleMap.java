package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps API's GoogleMap (Google Maps Android API, not served here). It renders
 * nothing: it keeps its markers, polylines, listeners, camera target, traffic flag and info-window
 * adapter, so the app's code runs as written. click(LatLng) and click(Marker) deliver taps.
 */
public class GoogleMap {
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCameraPosition;
	private boolean mTrafficEnabled;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMapClickListener mOnMapClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private ViewGroup mInfoWindowContainer;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options.getPoints());
		mPolylines.add(polyline);
		return polyline;
	}

	/** Removes every marker and polyline. */
	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
		if (mInfoWindowContainer != null)
			mInfoWindowContainer.removeAllViews();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(mPolylines);
	}

	/** Called by Marker.remove and Polyline.remove. */
	public void remove(Object shape) {
		mMarkers.remove(shape);
		mPolylines.remove(shape);
	}

	public void animateCamera(CameraUpdate update) {
		mCameraPosition = update.mPosition;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	void setInfoWindowContainer(ViewGroup container) {
		mInfoWindowContainer = container;
	}

	/** Renders the marker's info window through the set adapter into the map's view. */
	public void showInfoWindow(Marker marker) {
		if (mInfoWindowAdapter == null || mInfoWindowContainer == null)
			return;
		View window = mInfoWindowAdapter.getInfoWindow(marker);
		if (window == null)
			window = mInfoWindowAdapter.getInfoContents(marker);
		mInfoWindowContainer.removeAllViews();
		if (window != null) {
			if (window.getParent() != null)
				((ViewGroup) window.getParent()).removeView(window);
			mInfoWindowContainer.addView(window);
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	/** A tap on the map at the given point. */
	public void click(LatLng point) {
		if (mOnMapClickListener != null)
			mOnMapClickListener.onMapClick(point);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/** A tap on a marker; without a listener that takes it, the marker's info window opens. */
	public void click(Marker marker) {
		if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker))
			marker.showInfoWindow();
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
	}

	/** The stand-in has no my-location layer, so there is no location of its own. */
	public Location getMyLocation() {
		return null;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}
}
