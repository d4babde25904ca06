/*
 * Draws a custom marker info window for a Google Map. One layout is inflated once and reused, and
 * each request fills its title and snippet views from the marker, parsed as HTML.
 */
package com.quanovan.app.tagnspotlocation.data;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.quanovan.app.tagnspotlocation.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater _layoutInflater;
    private final View mWindow;

    public CustomInfoWindowAdapter(Context ctx) {

        _layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWindow = _layoutInflater.inflate(R.layout.marker_info_window, null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map calls this only when getInfoWindow returns null, which it never does here.
        return null;
    }

    private void render(Marker marker, View view) {

        // A null title or snippet becomes an empty string so Html.fromHtml always gets text.
        String title = "";
        if (marker.getTitle()!=null) {
            title = marker.getTitle();
        }
        TextView titleUi = (TextView) view.findViewById(R.id.title);
        titleUi.setText(Html.fromHtml(title));

        String snippet = "";
        if (marker.getSnippet()!=null) {
            snippet = marker.getSnippet();
        }
        TextView snippetUi = (TextView) view.findViewById(R.id.snippet);
        snippetUi.setText(Html.fromHtml(snippet));

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The same view serves every marker, so each call overwrites the previous marker's text.
        render(marker, mWindow);
        return mWindow;
    }
}
