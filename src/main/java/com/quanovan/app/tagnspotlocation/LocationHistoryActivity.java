/*
 * Lists recorded locations grouped by day in an expandable list, with a banner and an interstitial
 * ad. Loader -1 asks the provider for one row per formatted day, newest first, and its cursor
 * becomes the adapter's group cursor. When the adapter asks for a group's children, it starts a
 * loader whose id is that group's _ID and records the group's position under that id. When that
 * loader finishes, its cursor is attached at the recorded position. Each group row can delete its
 * day after a confirmation or open the day on a map, and each child row shows time, coordinates
 * and address.
 */
package com.quanovan.app.tagnspotlocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quanovan.app.tagnspotlocation.data.Constants;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.MyLocationProvider;
import com.quanovan.app.tagnspotlocation.data.MyLocationProvider.LocDetail;
import com.quanovan.app.tagnspotlocation.data.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class LocationHistoryActivity extends Activity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Columns for the day rows: _ID becomes the child loader id, and the formatted date is both
	 * bound to the row and used to query that day's children.
	 */
	private static final String[] GROUP_PROJECTION = new String[] { LocDetail._ID, LocDetail.LOC_DETAIL_DATE_IN_MS,
		LocDetail.LOC_DETAIL_FORMATTED_DATE };

	/**
	 * Columns for one location row; getChildView reads latitude, longitude and date in ms by name,
	 * so they must stay in this list.
	 */
	private static final String[] CHILD_PROJECTION = new String[] {
			LocDetail._ID, LocDetail.LOC_DETAIL_LATITUDE,
			LocDetail.LOC_DETAIL_LONGTITUDE, LocDetail.LOC_DETAIL_ADDRESS,
			LocDetail.LOC_DETAIL_DATE_IN_MS, LocDetail.LOC_DETAIL_FORMATTED_DATE };

	/**
	 * Built in onCreate before any loader starts, because onLoadFinished and onLoaderReset use it
	 * without a null check.
	 */
	private LocHistorySimpleCursorTreeAdapter mAdapter;
	private AdView mAdViewBottom;
	private AdRequest mAdRequest;
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_history_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView1);

		/**
		 * Used to populate expandablelistview
		 * Groups with date and children with location details with in that date
		 */
		mAdapter = new LocHistorySimpleCursorTreeAdapter(this,
				R.layout.location_history_group_item,
				R.layout.location_history_child_item,
				new String[] { LocDetail.LOC_DETAIL_FORMATTED_DATE },
				new int[] { R.id.locationdate_tv },
				new String[] { LocDetail.LOC_DETAIL_ADDRESS },
				new int[] { R.id.locationaddress_tv, });

		expandableListView.setAdapter(mAdapter);

		// If a group loader already exists and is not reset, restarting it forces a new query
		// instead of reusing old data.
		Loader<Cursor> loader = getLoaderManager().getLoader(-1);
		if (loader != null && !loader.isReset()) {
			getLoaderManager().restartLoader(-1, null, this);
		} else {
			getLoaderManager().initLoader(-1, null, this);
		}

		loadAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdViewBottom != null) {
			mAdViewBottom.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAdViewBottom != null) {
			mAdViewBottom.resume();
		}
	}

	@Override
	protected void onDestroy() {
		if (mAdViewBottom != null) {
			mAdViewBottom.removeAllViews();
			mAdViewBottom.destroy();
		}
		mAdViewBottom = null;

		if (mInterstitialAd != null) {
			mInterstitialAd.setAdListener(null);
			mInterstitialAd = null;
		}
		super.onDestroy();
	}

	public class LocHistorySimpleCursorTreeAdapter extends SimpleCursorTreeAdapter {
		/**
		 * Maps a group's _ID, which is also its child loader id, to that group's position in the
		 * list. It is filled in getChildrenCursor and cleared whenever the group cursor changes.
		 */
		protected final HashMap<Integer, Integer> mGroupMap;
		/**
		 * The cast in the constructor means the adapter can only be built with a
		 * LocationHistoryActivity as context.
		 */
		private LocationHistoryActivity mActivity;

		public LocHistorySimpleCursorTreeAdapter(Context context, int groupLayout, int childLayout,
				String[] groupFrom, int[] groupTo, String[] childrenFrom, int[] childrenTo) {
			// The adapter starts with no group cursor; onLoadFinished supplies it through
			// changeCursor.
			super(context, null, groupLayout, groupFrom, groupTo, childLayout, childrenFrom,
					childrenTo);

			mActivity = (LocationHistoryActivity) context;
			mGroupMap = new HashMap<Integer, Integer>();
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Children load asynchronously: this records where the group sits, starts its loader,
			// and returns null. The real cursor arrives later through setChildrenCursor in
			// onLoadFinished.
			int groupPos = groupCursor.getPosition();
			int groupId = groupCursor.getInt(groupCursor.getColumnIndex(LocDetail._ID));
			String formattedData = groupCursor.getString(groupCursor.getColumnIndex(LocDetail.LOC_DETAIL_FORMATTED_DATE));
			
			mGroupMap.put(groupId, groupPos);
			Loader<Cursor> loader = mActivity.getLoaderManager().getLoader(groupId);
			Bundle bundle = new Bundle();
			// onCreateLoader reads the day back under the same key.
			bundle.putString("formattedDate", formattedData);
			if (loader != null && !loader.isReset()) {
				mActivity.getLoaderManager().restartLoader(groupId, bundle, mActivity);
			} else {
				mActivity.getLoaderManager().initLoader(groupId, bundle, mActivity);
			}

			return null;
		}

		public HashMap<Integer, Integer> getGroupMap() {
			return mGroupMap;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView,
					parent);
			
			Cursor cursor = getChild(groupPosition, childPosition);
			// These names are the columns of CHILD_PROJECTION.
			double mLocLatitude  = cursor.getDouble(cursor.getColumnIndex(LocDetail.LOC_DETAIL_LATITUDE));
			double mLocLongitude  = cursor.getDouble(cursor.getColumnIndex(LocDetail.LOC_DETAIL_LONGTITUDE));
			long dateInMs = cursor.getLong(cursor.getColumnIndex(LocDetail.LOC_DETAIL_DATE_IN_MS));
			
			// Calendar.getInstance uses the device's default time zone, so the hour and minute are
			// local time of day.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.setTimeInMillis(dateInMs);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			
			
			TextView mTimeTV= (TextView) view.findViewById(R.id.timetv);
			mTimeTV.setText(Utils.pad(hour) + ":" + Utils.pad(min));
			
			TextView mLatLngTV= (TextView) view.findViewById(R.id.location_tv);
			// Double's default string form is used, so 10.5 and 106.7 show as "10.5:106.7".
			mLatLngTV.setText(mLocLatitude + ":" + mLocLongitude);
			return view;
		}
		

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			// The listeners are set again on every bind because group views are recycled and each
			// click must use this group's day.
			Cursor cursor = getGroup(groupPosition);
			final String formattedDay = cursor.getString(cursor.getColumnIndex(LocDetail.LOC_DETAIL_FORMATTED_DATE));

			ImageView deleteRecordIv = (ImageView) view.findViewById(R.id.cancel_iv);
			deleteRecordIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					displayConfirmationDialog(LocationHistoryActivity.this, formattedDay);
				}
			});

			ImageView showOnMapIv = (ImageView) view.findViewById(R.id.showonmap_iv);
			showOnMapIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent trackViewIntent = new Intent(LocationHistoryActivity.this,
							LocationTrackViewActivity.class);
					// LocationTrackViewActivity reads the day back under this same extra key.
					trackViewIntent.putExtra(Constants.EXTRA_INTENT_TRACK_VIEW_DAY_FLAG, formattedDay);
					startActivity(trackViewIntent);
				}
			});

			return view;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.location_history_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens settings and returns false.
		case R.id.action_settings: {
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			return false;
		}
		// The up arrow enabled in onCreate finishes this screen.
		case android.R.id.home: {
			finish();
			return true;
		}
		}
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader l = null;
		// Any id other than -1 is a child loader for one day, and args must carry "formattedDate".
		// Children are sorted oldest first.
		if (id != -1) {
			String formattedDate = args.getString("formattedDate");
			Uri locationsUri = MyLocationProvider.CONTENT_URI;
			String sortOrder = LocDetail.LOC_DETAIL_DATE_IN_MS + " COLLATE LOCALIZED ASC";
			// The day goes in as a bound argument, not into the SQL text.
			String selection = "(" + LocDetail.LOC_DETAIL_FORMATTED_DATE + " = ? )";
			String[] selectionArgs = { formattedDate };
			l = new CursorLoader(LocationHistoryActivity.this, locationsUri,
					CHILD_PROJECTION, selection, selectionArgs, sortOrder);
		} else {
			Uri locationsUri = MyLocationProvider.CONTENT_URI;
			// Closing and reopening the parenthesis turns the selection into a GROUP BY on the date
			String selection = LocDetail.LOC_DETAIL_FORMATTED_DATE + " IS NOT NULL) GROUP BY (" + LocDetail.LOC_DETAIL_FORMATTED_DATE;
			// Newest day first.
			String sortOrder = LocDetail.LOC_DETAIL_DATE_IN_MS + " DESC";
			l = new CursorLoader(LocationHistoryActivity.this, locationsUri,
					GROUP_PROJECTION, selection, null, sortOrder);
			
		}
		return l;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		final int id = loader.getId();
		if (id != -1) {
			// A child cursor whose id is no longer in the map makes get return null, and unboxing
			// it throws; the empty catch drops that cursor unattached.
			if(!data.isClosed()){
				HashMap<Integer, Integer> groupMap = mAdapter.getGroupMap();
				try {
					int groupPos = groupMap.get(id);
					mAdapter.setChildrenCursor(groupPos, data);
				} catch (Exception e) {

				}

			}
		} else {
			if(data != null && data.moveToFirst()){
				
			}
			// Changing the group cursor drops the old child cursors and makes the adapter request
			// children again, which restarts the per-day loaders. Positions of the old list are
			// dropped, so a late child cursor of a deleted day is not attached.
			mAdapter.getGroupMap().clear();
			mAdapter.changeCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		final int id = loader.getId();
		if (id != -1) {
			try {
				// Detaches the child cursor the loader is releasing; an unknown id is ignored
				// through the same unboxing failure.
				int groupPos = mAdapter.getGroupMap().get(id);
				mAdapter.setChildrenCursor(groupPos, null);
			} catch (Exception e) {

			}

		} else {
			// Detaches the group cursor the loader is releasing.
			mAdapter.setGroupCursor(null);
		}
	}
	
	/**
	 * "Yes" passes the day string to LocationItem.deleteDataFromLocationProvider. "No", back or a
	 * touch outside closes the dialog without changes.
	 */
	private void displayConfirmationDialog(final Context context, final String formattedDay){
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle("Delete");
		builder1.setMessage("Are you sure?");
		builder1.setCancelable(true);

		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						LocationItem.deleteDataFromLocationProvider(context, formattedDay);
					}
				});

		builder1.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog mAlertDialog = builder1.create();
		mAlertDialog.show();
	}
	
	/**
	 * Runs at the end of onCreate, so the banner exists before onResume and onPause use it.
	 */
	private void loadAd() {
		mAdViewBottom = (AdView) findViewById(R.id.adBottom);
		mAdRequest = new AdRequest.Builder().build();
		mAdViewBottom.loadAd(mAdRequest);

		mInterstitialAd = new InterstitialAd(this);
		// Insert the Ad Unit ID
		mInterstitialAd.setAdUnitId(Constants.MY_AD_UNIT_ID);
		mInterstitialAd.loadAd(mAdRequest);

		// The interstitial is shown as soon as it loads, through displayInterstitial.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Call displayInterstitial() function
				displayInterstitial();
			}
		});

	}

	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
}
