/*
 * Starts a local Maps web server, points the maps.api.url property at it, then builds MainActivity
 * and waits for its loader to hand the list a cursor. It prints each tag row, or the empty-view
 * text when there are none. After that come the options menu titles, and the tips dialog text if
 * that dialog is showing.
 */
package com.quanovan.app.tagnspotlocation;

import static com.quanovan.app.tagnspotlocation.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MapsWebServer;

/**
 * The README's start command: runs the launcher under Robolectric (the app's host here), with the
 * Maps web services stand-in on loopback, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		MapsWebServer server = MapsWebServer.start(0);
		// DirectionFetcherAsyncTask.getMapsApiUrl reads this property at every request, so setting
		// it before the activity starts sends its Maps calls to the local server.
		System.setProperty("maps.api.url", server.getBaseUrl());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.taglistview);
		// The loader delivers its cursor asynchronously; reading the adapter before then would
		// count nothing.
		TestSupport.waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
		StringBuilder screen = new StringBuilder("\n=== " + activity.getTitle() + " ===\n");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			screen.append("* ").append(text(row, R.id.tagname_tv)).append(" - ").append(text(row, R.id.tagdesc_tv))
					.append(" (").append(text(row, R.id.tagaddress_tv)).append(")\n");
		}
		if (list.getAdapter().getCount() == 0)
			screen.append(text(activity.getWindow().getDecorView(), R.id.emptytv)).append('\n');
		Menu menu = shadowOf(activity).getOptionsMenu();
		screen.append("Menu:");
		for (int i = 0; i < menu.size(); i++)
			screen.append(" [").append(menu.getItem(i).getTitle()).append(']');
		AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
		if (tips != null && tips.isShowing())
			screen.append("\nTips: ").append(text(tips.getWindow().getDecorView(), R.id.tipstextview));
		System.out.println(screen.append('\n'));
		server.stop();
	}
}
