package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Maps API's MapFragment (Google Maps Android API, not served here; it needs the
 * Play services app). It draws no map tiles: its view is an empty frame that shows the open info
 * window. getMapAsync hands its GoogleMap to the callback on the main thread, after the caller
 * returns, as the real fragment does.
 */
public class MapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		getMap().setInfoWindowContainer(frame);
		return frame;
	}

	/** The fragment's map. */
	public GoogleMap getMap() {
		if (mMap == null)
			mMap = new GoogleMap();
		return mMap;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(getMap());
			}
		});
	}
}
