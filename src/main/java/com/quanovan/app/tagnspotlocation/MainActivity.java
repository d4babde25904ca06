/*
 * Shows the saved tags, newest first, through a loader that queries the tag provider and swaps
 * each delivered cursor into a SimpleCursorAdapter. The adapter starts with no cursor, so the list
 * shows the empty view until onLoadFinished runs. Row ids from the cursor go to TagTheSpotActivity
 * for opening and to the delete helper for removal. The options menu starts the new-tag, history
 * and settings screens.
 */
package com.quanovan.app.tagnspotlocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.quanovan.app.tagnspotlocation.data.Constants;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.TagTheSportProvider;
import com.quanovan.app.tagnspotlocation.data.TagTheSportProvider.TagSpotDetail;
import com.quanovan.app.tagnspotlocation.data.Utils;

/**
 * The start screen: lists the saved tags and leads to every other screen. A tap opens the tag, a
 * long press offers to delete it.
 */
public class MainActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Matched by position with the view ids given to the adapter in onCreate: name, description
	 * and address fill the three text views of a row.
	 */
	private static final String[] TAG_COLUMNS = { TagSpotDetail.TAGSPOT_TAG_NAME, TagSpotDetail.TAGSPOT_TAG_DESC_NAME, TagSpotDetail.TAGSPOT_ADDRESS };

	private SimpleCursorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_layout);
		ListView tagListView = (ListView) findViewById(R.id.taglistview);
		tagListView.setEmptyView(findViewById(R.id.emptytv));
		// Flags 0 registers no content observer in the adapter, leaving updates to the loader.
		mAdapter = new SimpleCursorAdapter(this, R.layout.tag_list_item, null, TAG_COLUMNS,
				new int[] { R.id.tagname_tv, R.id.tagdesc_tv, R.id.tagaddress_tv }, 0);
		tagListView.setAdapter(mAdapter);
		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, TagTheSpotActivity.class);
				// TagTheSpotActivity reads the row's _id back as an int.
				intent.putExtra(Constants.EXTRA_INTENT_TAG_DB_ID_FLAG, (int) id);
				startActivity(intent);
			}
		});
		tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("Delete")
						.setMessage("Are you sure?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								LocationItem.deleteDataFromTagTheSpotProvider(MainActivity.this, (int) id);
							}
						})
						.setNegativeButton("No", null)
						.show();
				// Returning true consumes the long press, so the item-click listener does not also
				// open the tag.
				return true;
			}
		});
		// Loader id 0 is the only loader here; the callbacks below ignore the id.
		getLoaderManager().initLoader(0, null, this);
		Utils.showTipsDialog(this, R.string.Main_screen_tips, true);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Newest tag first.
		return new CursorLoader(this, TagTheSportProvider.CONTENT_URI, null, null, null, TagSpotDetail.TAGSPOT_TAG_DATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor, unlike changeCursor, does not close the old cursor; the loader owns and
		// closes the cursors it delivers.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor, so the list never
		// reads a closed cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_newtag:
			startActivity(new Intent(this, TagTheSpotActivity.class));
			return true;
		case R.id.action_history:
			startActivity(new Intent(this, LocationHistoryActivity.class));
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		// Any other item goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
