/*
 * Shows a map screen for placing, saving and navigating to a tagged spot, and for searching nearby
 * places. onCreate picks one of three modes from the launching intent: an ACTION_VIEW URI with
 * daddr= whose coordinates and bracketed tag become a new tag to save, a stored tag id to view and
 * edit, or no tag for free tagging. The map arrives later through onMapReady, which wires the tap
 * handlers. Fused location updates move the current-position marker. A search runs through a
 * CursorLoader on PlaceProvider, and its results become markers whose icons download in background
 * tasks. A chosen route is fetched asynchronously and refetched by a Handler every 30 seconds once
 * the user has moved far enough.
 */
package com.quanovan.app.tagnspotlocation;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quanovan.app.tagnspotlocation.data.Constants;
import com.quanovan.app.tagnspotlocation.data.CustomInfoWindowAdapter;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.SharedPref;
import com.quanovan.app.tagnspotlocation.data.Utils;
import com.quanovan.app.tagnspotlocation.dialog.AddTagDialogFragment;
import com.quanovan.app.tagnspotlocation.mapdirection.DirectionFetcherAsyncTask;
import com.quanovan.app.tagnspotlocation.mapdirection.DirectionUpdateCB;
import com.quanovan.app.tagnspotlocation.mapdirection.Route;
import com.quanovan.app.tagnspotlocation.mapdirection.Step;
import com.quanovan.app.tagnspotlocation.mapdirection.StepPointData;
import com.quanovan.app.tagnspotlocation.mapplaces.PlaceProvider;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TagTheSpotActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback{

	/**
	 * Delivered by onMapReady and null until then, so code that can run earlier, such as the
	 * loader callback, must check it.
	 */
	private GoogleMap mGoogleMap = null;
	/**
	 * The single user-placed marker that a tag is saved at and that routes lead to; it is created
	 * on the first tap and only moved afterwards.
	 */
	private Marker mTappedMarker = null;
	/**
	 * The tag being edited or saved; null in free-tagging mode. Whether it is set decides the
	 * title, menu, camera behaviour, interstitial ad and icon cache setup.
	 */
	private LocationItem mLocationItem = null;
	private MenuItem mSearchItem = null;
	private DirectionFetcherAsyncTask mDirectionFetcherAsyncTask = null;
	/**
	 * Travel mode passed to the direction fetcher; null means no route is tracked, which stops
	 * both redraws on tap and the periodic refresh.
	 */
	private String mDirectionWay = null;
	/**
	 * Current position at the last route fetch; resetMarkerStatus zeroes it so the next periodic
	 * check sees a large distance and refetches.
	 */
	private double mPrevCurrentLocLat = 0.0;
	private double mPrevCurrentLocLng = 0.0;
	private Marker mCurrentPositionMarker = null;
	protected LocationManager mLocationManager = null;
	private Polyline mPolylinePath = null;
	/**
	 * Maps an icon URL to the markers still waiting for that icon, so each URL is downloaded once
	 * however many results share it.
	 */
	private HashMap<String, ArrayList<Marker>> mMarkerIconHashMap = new HashMap<String, ArrayList<Marker>>();
	private TextView mDistanceTimeTv = null;
	private InterstitialAd mInterstitialAd = null;
	private AdView mAdViewBottom = null;
	private AdRequest mAdRequest = null;
	/**
	 * True when the screen was opened from an external link; saving then inserts a new row instead
	 * of updating one.
	 */
	private boolean mIsSaveExternalTag = false;
	/**
	 * Icon bitmaps keyed by URL, capped at 50 entries because LruCache counts each entry as one by
	 * default; created only in free-tagging mode, the only mode where the search item is shown.
	 */
	LruCache<String, Bitmap> mLRUMemoryCache = null;
	private ImageView mShowDetailsIv = null;
	Animation myAnimation = null;
	/**
	 * Search results kept for the details dialog and reordered by rating after each search.
	 */
	private ArrayList<ResultDetails> mResultDetailsList = new ArrayList<ResultDetails>();
	/**
	 * Holds a loader result that arrives before the map; onMapReady draws it and clears this
	 * field.
	 */
	private Cursor mPendingPlaces = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
		// The map is delivered asynchronously to onMapReady, so the marker for an intent's tag is
		// placed there rather than here.
		mapFragment.getMapAsync(this);
		mDistanceTimeTv = (TextView) findViewById(R.id.distancetimetv);
		mShowDetailsIv = (ImageView) findViewById(R.id.showdetailsIv);
		mShowDetailsIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the attention animation started when results arrived, then opens the
				// dialog over the current result list and the shared icon cache.
				mShowDetailsIv.clearAnimation(); 
				DialogFragment newFragment = new SearchResultInfoDialog(TagTheSpotActivity.this,mResultDetailsList,mLRUMemoryCache);
			    newFragment.show(getFragmentManager(), "dialog");
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();

				if (uri != null) {
					try {						
						// Example: a query of daddr=12.3,45.6(Cafe=Nice+view) yields latitude
						// 12.3, longitude 45.6, tag name Cafe and description Nice view.
						String query = uri.getQuery();
						int backetStartIndex = query.indexOf("(");
						int backetEndIndex = query.indexOf(")");
						int equalStartIndex = query.indexOf("daddr=");
						// Rejects a query without daddr= or with only one of the two brackets;
						// each rejection throws into the catch below, which shows a toast and
						// finishes.
						if (query.contains("daddr=")
								&& (!(backetStartIndex != -1
										&& backetEndIndex == -1) && !(backetStartIndex == -1
										&& backetEndIndex != -1))) {

							// A ')' before '(' is also rejected; when neither bracket is present,
							// both indexes are -1 and the check passes.
							if (!(backetEndIndex < backetStartIndex)) {

								// With no tag part, the coordinates run to the end of the query.
								if (backetStartIndex == -1) {
									backetStartIndex = query.length();
								}

								String location = query.substring(
										equalStartIndex + 6, backetStartIndex);
								// Fewer than two comma-separated parts, or a value that is not a
								// number, throws and ends in the same error path.
								String[] loc = location.split(",");
								mLocationItem = new LocationItem();
								mLocationItem.mLocLatitude = Double
										.parseDouble(loc[0]);
								mLocationItem.mLocLongitude = Double
										.parseDouble(loc[1]);
								mIsSaveExternalTag = true;
								if (backetEndIndex != -1) {

									String tag = query.substring(
											backetStartIndex + 1, backetEndIndex);
									String tagName = null;
									String tagDesc = null;

									// Only the bracketed tag is URL-decoded as UTF-8. It is split
									// on '=': the first part becomes the name, the second the
									// description, and any further parts are ignored.
									String decodedtag = URLDecoder.decode(tag,"utf-8");
									String[] tagStr = decodedtag.split("=");

									for (int i = 0; i < tagStr.length; i++) {
										if (i == 0)
											tagName = tagStr[0];
										else if (i == 1)
											tagDesc = tagStr[1];
									}
									if (tagName != null)
										mLocationItem.mTagName = tagName;
									if (tagDesc != null)
										mLocationItem.mTagDesc = tagDesc;
								}
							} else {
								throw new Exception();
							}
						} else {
							throw new Exception();
						}
					} catch (Exception e) {
						// Any parsing failure leaves no usable tag, so the screen closes rather
						// than opening in a half-set mode.
						Utils.displayToast(
								getApplicationContext(),
								"Error in parsing the URL...");
						finish();
						return;
					}
					// The address is resolved only after parsing succeeded; onMapReady passes it
					// to setMarkerData as the marker snippet.
					mLocationItem.mLocAddress = Utils.getLocationAddress(this,
							mLocationItem.mLocLatitude,
							mLocationItem.mLocLongitude);
				}
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Bundle.getInt yields 0 when the extra is absent, and that id is passed to
					// the provider lookup unchanged.
					int tagDbId = bundle
							.getInt(Constants.EXTRA_INTENT_TAG_DB_ID_FLAG);
					mLocationItem = LocationItem.getDataFromTagTheSpotProvider(
							this, tagDbId);
				}
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Built here but connected in onResume; location updates start only in onConnected.
		mGoogleApiClient =  new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this).build();
		// Handles a search intent that launched the activity directly; later searches arrive
		// through onNewIntent.
		handleIntent(getIntent());
		loadAd();
		// Three modes: an existing tag opens for navigation, an external link opens for saving,
		// and no tag means free tagging with search, icon cache and tips.
		if(mLocationItem != null && !mIsSaveExternalTag)
		{
			setTitle("Navigate");
		}
		else if(mLocationItem != null && mIsSaveExternalTag)
		{
			setTitle("Save Tag");
		}
		else
		{
			mLRUMemoryCache = new LruCache<String, Bitmap>(50);
			Utils.showTipsDialog(this,R.string.Tag_spot_screen_tips,false);
		}	
	}
	@Override
	protected void onNewIntent(Intent intent) {
	    // Replaces the stored intent so later getIntent calls see the search that arrived while
	    // the activity was already running.
	    setIntent(intent);

	    handleIntent(intent);
	}
	private void handleIntent(Intent intent) {
		 
	    // Only ACTION_SEARCH intents trigger a search; view and tag-id intents are handled in
	    // onCreate.
	    if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEARCH)) {
	        String inputData = intent.getStringExtra(SearchManager.QUERY);
	        doNearBySearch(inputData);
	    }
	}
	
    /*
     * search the inputData using Google Places search API.
     */
    private void doNearBySearch(String inputData){
    	Bundle data = new Bundle();
		data.putString("actualInput", inputData);
        // Example: 'coffee shop' near a known position becomes
        // query=coffee+shop&location=lat,lng&radius=5000. Without a current-position marker, the
        // search is not tied to a location.
        String query = "query=" + inputData.replace(" ", "+");
        if(mCurrentPositionMarker != null)        	
        	query = query + "&location=" + mCurrentPositionMarker.getPosition().latitude + "," + mCurrentPositionMarker.getPosition().longitude + "&radius=5000";
       	data.putString("query", query);
		// restartLoader with id 2 drops any earlier search and calls onCreateLoader with this
		// bundle.
		getLoaderManager().restartLoader(2, data, this);
    }
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle query) {
    	// Collapses the search view and wipes the previous search's pending icon groups, results
    	// and details icon before the new load starts.
    	if(mSearchItem != null)
    		mSearchItem.collapseActionView();        	
    	mMarkerIconHashMap.clear();
    	mResultDetailsList.clear();
    	mShowDetailsIv.clearAnimation();
    	mShowDetailsIv.setVisibility(View.GONE);
    	Utils.displayToast(getApplicationContext(), "Seaching for "+query.getString("actualInput")+" .Please wait...");
		// The built query string reaches PlaceProvider as the single selection argument;
		// projection, selection and sort order are unused.
		CursorLoader cLoader = new CursorLoader(getBaseContext(),PlaceProvider.NEARBY_SEARCH_URI, null, null, new String[] { query.getString("query") }, null);
		return cLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Results that arrive before the map is delivered are shown by onMapReady.
		if (mGoogleMap == null)
			mPendingPlaces = data;
		else
			showLocations(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

    /*
     * Data from Google place search has been received and displaying on the Map. 
     */
    private void showLocations(Cursor c){
        ResultDetails resultDetail = null;

    	int i=0;
    	// Clearing the map removes every marker and polyline, which is why the current-position
    	// and tapped markers are recreated from their old properties below.
    	mGoogleMap.clear();
    	if(c != null){	  
	        while(c.moveToNext()){     
	        	resultDetail = new ResultDetails();
	        	// Cursor columns by position: 0 name, 1 address, 2 latitude, 3 longitude, 4
	        	// rating, 5 icon URL.
	        	resultDetail.name = c.getString(0);
	        	resultDetail.address = c.getString(1);
	        	resultDetail.latitude = c.getString(2);
	        	resultDetail.longitude = c.getString(3);
	        	resultDetail.rating = c.getString(4);
	        	resultDetail.iconUrl = c.getString(5);
	       	                
        		i++;
                String snippet = "<b>Address:</b><br/>"+  resultDetail.address + "<br/><br/><b>Rating:</b> <font color='blue'>" + resultDetail.rating +"</font>";
                MarkerOptions markerOptions = new MarkerOptions();
                LatLng position = new LatLng(Double.parseDouble(resultDetail.latitude), Double.parseDouble(resultDetail.longitude));
                markerOptions.position(position);
                markerOptions.title(resultDetail.name);
                markerOptions.snippet(snippet);
                Marker m = mGoogleMap.addMarker(markerOptions);	
		                
			    String urlPath = resultDetail.iconUrl;            
			    // A cached icon is applied at once. Otherwise the marker joins the list for its
			    // URL so that one download later updates all of them; for example, five results
			    // sharing one URL give one task and five icon updates.
			    if(urlPath != null && urlPath.length() > 0){
			        Bitmap bitmap = getBitmapFromMemCache(urlPath);
			        if(bitmap != null)
			        	m.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
			        else {
			            if(mMarkerIconHashMap.containsKey(urlPath))
			            	mMarkerIconHashMap.get(urlPath).add(m);
			            else {
					    	ArrayList<Marker> mMarkerList = new ArrayList<Marker>();
			                mMarkerList.add(m);
			                mMarkerIconHashMap.put(urlPath, mMarkerList);
			            }    	            	
			        }
				}
			    mResultDetailsList.add(resultDetail);
	        }  
	        // Sorted only for the details dialog; the order of markers on the map is unaffected.
	        if(mResultDetailsList.size() > 0)
	        {
	        	sortByRating(mResultDetailsList);
	        }
    	}
    	if(mCurrentPositionMarker != null)
    	{
    		// The old marker was removed by clear(), so the field is replaced with a fresh azure
    		// copy at the same position.
    		mCurrentPositionMarker = mGoogleMap.addMarker(new MarkerOptions().position(mCurrentPositionMarker.getPosition()).title(mCurrentPositionMarker.getTitle()).snippet(mCurrentPositionMarker.getSnippet()).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(false));
    	}
    	if(mTappedMarker != null)
    	{
    		// The tapped marker is rebuilt draggable, with the icon made from the current tag
    		// item.
    		mTappedMarker = mGoogleMap.addMarker(new MarkerOptions().position(mTappedMarker.getPosition()).title(mTappedMarker.getTitle()).snippet(mTappedMarker.getSnippet()).icon(Utils.createBitmap(this, mLocationItem)).draggable(true));
    	}
    	mShowDetailsIv.clearAnimation();
    	// Resets the previous animation so a new random one can start cleanly.
    	if(myAnimation != null)
    		myAnimation.reset();
    	// i counts the rows read, so the details icon and its animation appear only when at least
    	// one result came back.
    	if(i > 0)
	    {
	        mShowDetailsIv.setVisibility(View.VISIBLE);
	    	myAnimation = AnimationUtils.loadAnimation(this, Utils.getRandomAnimationFile());
	        // Start animating right now
	    	mShowDetailsIv.startAnimation(myAnimation);
	    }
	    else
	    {
	        mShowDetailsIv.setVisibility(View.GONE);        
	    }
		String str = (i > 0)? (i+" Result(s) found"):"No result found";
		Utils.displayToast(getApplicationContext(), str);
		// Starts one download task per distinct icon URL that was not already cached.
		if(mMarkerIconHashMap.size() > 0)
		{
			BitmapWorkerTask mDecodeBitmapAsyncTask = null;
			for (String urlKey : mMarkerIconHashMap.keySet()) {
				mDecodeBitmapAsyncTask = new BitmapWorkerTask(urlKey, mMarkerIconHashMap.get(urlKey));
				mDecodeBitmapAsyncTask.execute();					
			}   
		}	        
    }

	/**
	 * Downloads one icon URL off the main thread; on completion it caches the bitmap and sets it
	 * on every marker grouped under that URL.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String filePath = null;
	    /**
	     * Held weakly so a pending download does not keep the marker list alive; the list is the
	     * one stored in mMarkerIconHashMap.
	     */
	    private final WeakReference<ArrayList<Marker>> markerListReference;

	    public BitmapWorkerTask(String urlKey, ArrayList<Marker> markerList) {
	        markerListReference = new WeakReference<ArrayList<Marker>>(markerList);
	        this.filePath = urlKey;
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {           
	    	Bitmap bitmap = null;
	    	HttpURLConnection connection = null;
	    	try {
	    	    URL url = new URL(filePath);
	    	    connection = (HttpURLConnection) url
	    	            .openConnection();
	    	    connection.setDoInput(true);
	    	    connection.connect();
	    	    InputStream input = connection.getInputStream();
	    	    bitmap = BitmapFactory.decodeStream(input);
	    	} catch (Exception ex) {
	    		ex.printStackTrace();
	    	    bitmap = null;
	    	} finally {
	    		// Closes the stream and releases the connection.
	    		if (connection != null)
	    			connection.disconnect();
	    	}
	    	return bitmap; 
	    }

	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // A cancelled task's result is discarded, so no icon is cached or applied.
	        if (isCancelled()) {
	            bitmap = null;
	        }

	        try{
		        if (markerListReference != null && bitmap != null) {
		        	// Cached before applying, so a later search with the same icon URL uses the
		        	// bitmap directly without downloading.
		        	addBitmapToMemoryCache(filePath,bitmap);
		            final ArrayList<Marker> markerList = markerListReference.get();
		            for(int i=0;i<markerList.size();i++)
		            	markerList.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
		        }
	       }catch(Exception ex){
	    	   ex.printStackTrace();
	       }
	    }
	}
	
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // Keeps the first bitmap stored for a key; a later download for the same URL does not
	    // replace it.
	    if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
	    	mLRUMemoryCache.put(key, bitmap);
	    }
	}

	public Bitmap getBitmapFromMemCache(String key) {
	    // Returns null on a miss, which showLocations treats as "download needed".
	    return mLRUMemoryCache.get(key);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		// Map setup comes first because every later step and the handlers below use mGoogleMap.
		initilizeMap();
		if(mGoogleMap != null){
		  // A tag from the link or the database is placed with its already-resolved address. As
		  // the first tapped marker for a loaded tag, it triggers the zoom-12 camera move in
		  // setMarkerData.
		  if(mLocationItem != null)
		  {
			LatLng tappedLatLng = new LatLng(mLocationItem.mLocLatitude, mLocationItem.mLocLongitude);
			setMarkerData(tappedLatLng,mLocationItem,mLocationItem.mLocAddress);
		  }
		  mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			 
				@Override
				public void onMapClick(LatLng tappedLatLng) {
					// A tap moves the single tapped marker here and resolves its address by
					// geocoding.
					setMarkerData(tappedLatLng,mLocationItem,null);
				}
			});
		  mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker tappedMarker) {
					CameraPosition cameraPosition = new CameraPosition.Builder()
				   	 .target(new LatLng(tappedMarker.getPosition().latitude, tappedMarker.getPosition().longitude)).zoom(15).build();	
					mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					tappedMarker.showInfoWindow();
					setMarkerData(tappedMarker.getPosition(),mLocationItem,null);	
				    return true;
				}
			});
		  mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener(){
				@Override
				public boolean onMyLocationButtonClick() {
					// Creates or moves the current-position marker from the map's own location
					// layer, ignoring a fix at exactly 0 latitude or longitude. Returning false
					// keeps the default camera move to the user's location.
					double latLoc = 0.0d;
					double LngLoc = 0.0d;  
					LatLng currentLocation = null;
					Location location = mGoogleMap.getMyLocation();
			     	if(location != null){
		                latLoc = location.getLatitude();
		                LngLoc = location.getLongitude();
		            
		                if(latLoc != 0 && LngLoc != 0){
			                currentLocation = new LatLng(latLoc, LngLoc);
			                if(mCurrentPositionMarker == null){
			                    String title = "<b>My Location</b>";
			            	    String locAddress = Utils.getLocationAddress(TagTheSpotActivity.this,latLoc,LngLoc);
		                        mCurrentPositionMarker = mGoogleMap.addMarker(new MarkerOptions().position(currentLocation).title(title).snippet(locAddress).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(false));
			                } else {
			                	mCurrentPositionMarker.setPosition(currentLocation);
			                }
		                }
			        }
					return false;
				}
			  });
			  if(mGoogleMap != null)
				  mGoogleMap.setTrafficEnabled(SharedPref.getBooleanValueFromSharedPref(this, false, SharedPref.MAP_TRAFFIC_SHARED_PREF_KEY));
			  // Draws a search that finished before the map arrived, then drops the held cursor.
			  if(mPendingPlaces != null)
				  showLocations(mPendingPlaces);
			  mPendingPlaces = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.tag_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);

	    // Links the search view to this activity's searchable configuration, so submitted queries
	    // return as ACTION_SEARCH intents.
	    searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(getComponentName()));
	    
		// With a tag loaded, search is hidden, the tag item reads Done and directions are offered;
		// for an external link it reads Save and settings are hidden.
		if(mLocationItem != null)
		{
			mSearchItem.setVisible(false);
			menu.findItem(R.id.tagplace).setTitle("Done");
			menu.findItem(R.id.showdirection).setVisible(true);
			if(mIsSaveExternalTag)
			{
				menu.findItem(R.id.action_settings).setVisible(false);
				menu.findItem(R.id.tagplace).setTitle("Save");
				
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			// Up navigation simply closes this screen.
			finish();
			break;
			
		case R.id.action_settings:

			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;

		case R.id.showdirection:
		
			// A route needs the current-position marker. The mode is set to driving before drawing
			// so that the fetch callbacks start the 30-second refresh.
			if(mCurrentPositionMarker != null){
				// Draws the route in the app too; the 30 s handler keeps it up to date.
				mDirectionWay = "driving";
				displayDirectionPath(mDirectionWay);
				// Hands navigation to the tapped marker's coordinates to the maps app package
				// named on the intent.
				Uri gmmIntentUri = Uri.parse("google.navigation:q="+mTappedMarker.getPosition().latitude+","+mTappedMarker.getPosition().longitude);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				startActivity(mapIntent);
			}
			else
			{
				Utils.displayToast(getApplicationContext(), "Current location doesn't exists. Please check your internet & GPS connection and try again...");
				return true;
			}
			break;
			
		case R.id.tagplace:
			// Centres on the tapped marker and opens the tag dialog, pre-filled with the existing
			// name and description when a tag is loaded.
			if (mTappedMarker!= null){
			   CameraPosition cameraPosition = new CameraPosition.Builder()
		       	 .target(new LatLng(mTappedMarker.getPosition().latitude, mTappedMarker.getPosition().longitude)).zoom(15).build();	
			 mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			if(mLocationItem != null)
			{
				DialogFragment newFragment = AddTagDialogFragment.newInstance(mLocationItem.mTagName, mLocationItem.mTagDesc);
			    newFragment.show(getFragmentManager(), "dialog");
			}
			else
			{
				DialogFragment newFragment = AddTagDialogFragment.newInstance();
			    newFragment.show(getFragmentManager(), "dialog");
			}
			}
			else
			{
				// Without a tapped marker there is nothing to tag yet.
				Utils.displayToast(getApplicationContext(), "Tap and Tag the Place!!!");
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stores the given name and description at the tapped marker's position, using the marker
	 * snippet as the address. A loaded tag is inserted when it came from an external link and
	 * updated otherwise; with no tag, a new item with id -1 is inserted. Success closes the
	 * screen, and failure keeps it open for another try.
	 */
	public void onTagSaveClick(String mNewTagName, String mNewTagDescName)
	{
		if(mTappedMarker != null)
		{
			if(mLocationItem != null)
			{
				mLocationItem.mTagName = mNewTagName;
				mLocationItem.mTagDesc = mNewTagDescName;
				mLocationItem.mUpdatedTime = System.currentTimeMillis();
				// Position is re-read from the marker because taps, marker clicks or dragging may
				// have moved it since loading.
				mLocationItem.mLocLatitude = mTappedMarker.getPosition().latitude;
				mLocationItem.mLocLongitude = mTappedMarker.getPosition().longitude;
				mLocationItem.mLocAddress = mTappedMarker.getSnippet();
				if(mIsSaveExternalTag){
					Uri uri = LocationItem.addDataToTagTheSpotProvider(this,mLocationItem);
					if(uri != null){
						Toast.makeText(getApplicationContext(), "Place has been saved successfully", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "Error in saving. Try again...", Toast.LENGTH_SHORT).show();
					}					
				} else {
					int updateCount = LocationItem.updateDataToTagTheSpotProvider(this,mLocationItem);
					if(updateCount > 0){
						Toast.makeText(getApplicationContext(), "Place has been updated successfully", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "Error in saving. Try again...", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				mLocationItem = new LocationItem(-1,mNewTagName,mNewTagDescName,mTappedMarker.getPosition().latitude,mTappedMarker.getPosition().longitude,mTappedMarker.getSnippet(),System.currentTimeMillis());
				Uri uri = LocationItem.addDataToTagTheSpotProvider(this,mLocationItem);
				if(uri != null){
					Toast.makeText(getApplicationContext(), "Place has been Tagged successfully", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Error in saving. Try again...", Toast.LENGTH_SHORT).show();
				}	
			}
		}
	}
	private void initilizeMap() 
	{
		// Installs the info window adapter before any marker is shown, then applies the UI
		// settings.
		mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));	
		setMapAttributes();
	}
	
	private static final int DISPLAY_DIRECTION_MSG = 1;
	/**
	 * Periodic route refresh on the main thread. A tick refetches only when the current position
	 * has moved at least 100, in the units Utils.calculateDistance returns, since the last fetch;
	 * otherwise it reschedules itself 30 seconds later. After a refetch, the fetch callback
	 * schedules the next tick, and removeMessages before each send keeps at most one tick pending.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISPLAY_DIRECTION_MSG:
				if(mCurrentPositionMarker != null){
					// With no travel mode, nothing is rescheduled, so the refresh loop ends here.
					if(mDirectionWay != null){
						if(Utils.calculateDistance(mCurrentPositionMarker.getPosition().latitude,mCurrentPositionMarker.getPosition().longitude,mPrevCurrentLocLat,mPrevCurrentLocLng) >= (100.0f)){
							displayDirectionPath(mDirectionWay);
							mPrevCurrentLocLat = mCurrentPositionMarker.getPosition().latitude;
							mPrevCurrentLocLng = mCurrentPositionMarker.getPosition().longitude;
						}
						else
						{
							mHandler.removeMessages(DISPLAY_DIRECTION_MSG);
							mHandler.sendMessageDelayed(
									mHandler.obtainMessage(DISPLAY_DIRECTION_MSG), 30000);
						}
					}
				}
				else
				{
					Utils.displayToast(getApplicationContext(), "Current location doesn't exists. Please check your internet & GPS connection and try again...");
				}
				break;
				
			default:
				super.handleMessage(msg);
			}
		}
	};
    /**
     * Receives the fused location fixes requested in onConnected and ignores fixes at exactly 0
     * latitude or longitude. The first fix creates the azure current-position marker and, only in
     * free-tagging mode, zooms to it; later fixes move the marker and refresh its address.
     * Exceptions, including one from a map not yet delivered, are printed and the fix is dropped.
     */
    private LocationListener mLocationListener = new LocationListener() {   
        @Override
        public void onLocationChanged(Location location) {
        	try{
		        double latLoc = location.getLatitude();
		        double LngLoc = location.getLongitude();  
		        if(latLoc != 0.0 && LngLoc != 0.0){
		        String locAddress = Utils.getLocationAddress(TagTheSpotActivity.this,latLoc,LngLoc);
		        LatLng currentLocation = new LatLng(latLoc, LngLoc);    
		        boolean isInitial = true;
		        if(mCurrentPositionMarker == null){
		       	    String title = "<b>My Location</b>";
		       	    mCurrentPositionMarker = mGoogleMap.addMarker(new MarkerOptions().position(currentLocation).title(title).snippet(locAddress).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).draggable(false));
		        } else {
		       	    isInitial = false;
		       	    mCurrentPositionMarker.setPosition(currentLocation);
		       	    mCurrentPositionMarker.setSnippet(locAddress);
		        }
		        if(isInitial && mLocationItem == null)
		        {		        		
		        	CameraPosition cameraPosition = new CameraPosition.Builder()
		       	    .target(new LatLng(mCurrentPositionMarker.getPosition().latitude, mCurrentPositionMarker.getPosition().longitude)).zoom(15).build();	
		       	    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));		       	 
		        }
		     } 
		 }
		 catch(Exception ex){
		    ex.printStackTrace();
		 }    
       }
    };
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with disconnect in onPause; location updates begin when onConnected fires.
		mGoogleApiClient.connect();
		if(mAdViewBottom != null)
			mAdViewBottom.resume();
	}
	
	private void setMapAttributes()
	{
		// Enables the location layer whose button and getMyLocation are used by the handler set in
		// onMapReady.
		mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setRotateGesturesEnabled(true);
        mGoogleMap.setBuildingsEnabled(true);
	}
	/**
	 * Moves or creates the tapped marker, geocoding an address when none is passed. The title is
	 * built only on creation, from the tag's name and description when a tag exists, so later
	 * moves keep the first title. Each call clears the current route and redraws it to the new
	 * spot when a travel mode is set.
	 */
	private void setMarkerData(LatLng tappedLatLng,LocationItem locItem,String address)
	{
		boolean flag = false;
		String locAddress = null;
		if(address == null)			
			locAddress = Utils.getLocationAddress(TagTheSpotActivity.this, tappedLatLng.latitude, tappedLatLng.longitude);
		else
			locAddress = address;
		if(mTappedMarker == null){
			String title = "";
			if(locItem != null) {
				flag = true;
				if(locItem.mTagName != null)
			   		title = "<b>"+locItem.mTagName + "</b>";
				if(locItem.mTagDesc != null)
					title = title + "<br/><font color='blue'>"+ locItem.mTagDesc + "</font>";
			} else
				title = "<b>Location:</b>";
			mTappedMarker = mGoogleMap.addMarker(new MarkerOptions().position(tappedLatLng).title(title).snippet(locAddress).icon(Utils.createBitmap(this, locItem)).draggable(true));
		} else {
			mTappedMarker.setPosition(tappedLatLng);
			mTappedMarker.setSnippet(locAddress);
		}
		// flag is set only when the marker is first created for a loaded tag, so the zoom-12 move
		// happens once.
		if(flag)
		{
		   CameraPosition cameraPosition = new CameraPosition.Builder()
	       	 .target(new LatLng(mTappedMarker.getPosition().latitude, mTappedMarker.getPosition().longitude)).zoom(12).build();
		   mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}
    	resetMarkerStatus();
        if(mDirectionWay != null){
        	displayDirectionPath(mDirectionWay);
        }
	}
	/**
	 * Cancels any fetch in flight so that only the newest result draws, then starts a new one from
	 * the current position to the tapped marker. Both markers must exist whenever the mode is
	 * non-null.
	 */
	private void displayDirectionPath(String directionPathWay) 
	{
		if (mDirectionFetcherAsyncTask != null) 
			mDirectionFetcherAsyncTask.cancel(true);

		mDirectionFetcherAsyncTask = null;

		if (directionPathWay != null) {
			mDirectionFetcherAsyncTask = new DirectionFetcherAsyncTask(
					this, new DirectionUpdateCB() {

						@Override
						public void onDirectionsFetched(Route routeData) {
							// Joins the decoded points of every step in the leg into one blue
							// polyline, 10 wide, which replaces the previous one.
							PolylineOptions polylineOptions = new PolylineOptions()
									.width(10).color(Color.BLUE);
							List<Step> mDirectionSteps = new ArrayList<Step>();
							mDirectionSteps.addAll(routeData.getLeg().getSteps());
							String totalDistance = routeData.getLeg().getDistance();
							for (int i = 0; i < mDirectionSteps.size(); i++) {
								ArrayList<StepPointData> tempStepDecodedPoints = mDirectionSteps.get(i).getDecodedPolyLinePoints();

								for (int j = 0; j < tempStepDecodedPoints.size(); j++) {
										polylineOptions.add(tempStepDecodedPoints.get(j).getPolyPoint());

								}
							}
							if (mPolylinePath != null)
								mPolylinePath.remove();
							mPolylinePath = mGoogleMap.addPolyline(polylineOptions);
							mDistanceTimeTv.setText("Total Distance="+totalDistance+" Duration="+routeData.getLeg().getDuration());
							mDistanceTimeTv.setVisibility(View.VISIBLE);
							// Both success and failure schedule the next 30-second tick while a
							// mode is set, keeping the refresh loop alive after fetch errors.
							if (mDirectionWay != null) {
								mHandler.removeMessages(DISPLAY_DIRECTION_MSG);
								mHandler.sendMessageDelayed(mHandler.obtainMessage(DISPLAY_DIRECTION_MSG), 30000);
							}
						}

						@Override
						public void onDirectionFetchFailed() {
							if (mDirectionWay != null) {
								mHandler.removeMessages(DISPLAY_DIRECTION_MSG);
								mHandler.sendMessageDelayed(mHandler.obtainMessage(DISPLAY_DIRECTION_MSG), 30000);
							}
						}

				});
			mDirectionFetcherAsyncTask.execute(mCurrentPositionMarker.getPosition(),mTappedMarker.getPosition(),directionPathWay);
		}
	}
   private void resetMarkerStatus()
    {
    	// Zeroing the last-fetch position makes the next tick see a large distance and refetch,
    	// rather than keep a route to the old target.
    	mPrevCurrentLocLat = 0.0;
    	mPrevCurrentLocLng = 0.0;
    	mHandler.removeMessages(DISPLAY_DIRECTION_MSG);
        if(mDirectionFetcherAsyncTask != null)
        	mDirectionFetcherAsyncTask.cancel(true);
        mDirectionFetcherAsyncTask = null;
        if(mPolylinePath != null)
        	mPolylinePath.remove();
        mPolylinePath = null;
        mDistanceTimeTv.setVisibility(View.GONE);        
    }
	 @Override
	    protected void onPause() {
		  super.onPause();
	      
		 try {
	        	// Stops the refresh tick and location updates while the screen is hidden. onResume
	        	// reconnects, but the tick restarts only with the next route fetch.
	        	mHandler.removeMessages(DISPLAY_DIRECTION_MSG);
	      		mShowDetailsIv.clearAnimation(); 
		         //Removing LocationListeners
		        if (mGoogleApiClient != null){
		        	  // Before the client has connected there are no updates to remove yet.
		        	  if (mGoogleApiClient.isConnected())
		        		  LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
		        	  mGoogleApiClient.disconnect();
		         }
	            
	         } catch (Exception e) {
	            e.printStackTrace();
	         }
		  if(mAdViewBottom != null)
				mAdViewBottom.pause();
	    }
	    @Override
		protected void onDestroy() {
	    		
		   	// Releases everything the activity holds. Pending handler messages and callbacks are
		   	// removed before the handler is dropped, so no tick runs against the cleared fields.
		   	if(mLRUMemoryCache != null)
		   		mLRUMemoryCache.evictAll();
		   	mLRUMemoryCache = null;
		   	
		   	mResultDetailsList.clear();
		   	mResultDetailsList = null;
		   	
		   	mMarkerIconHashMap.clear();
		   	mMarkerIconHashMap = null;
		   	
	    	if(mTappedMarker != null)
	   	    	 mTappedMarker.remove();	    	
	    	mTappedMarker = null;
	    	
	    	if(mCurrentPositionMarker != null)
	   	    	 mCurrentPositionMarker.remove();	    	
	    	mCurrentPositionMarker = null;
	    	
			if(mPolylinePath != null)
		    	mPolylinePath.remove();
			mPolylinePath = null;
			
	    	if(mDirectionFetcherAsyncTask != null)
	    		mDirectionFetcherAsyncTask.cancel(true);
	    	mDirectionFetcherAsyncTask = null;
	    	mDirectionWay = null;
	    	
			if (mAdViewBottom != null) {
				mAdViewBottom.removeAllViews();
				mAdViewBottom.destroy();
			}
			mAdViewBottom = null;
			if (mInterstitialAd != null){
				mInterstitialAd.setAdListener(null);
				mInterstitialAd = null;
			}
			if(mGoogleMap != null)
				mGoogleMap.clear();
			mGoogleMap = null;
			mGoogleApiClient = null;
			mLocationItem = null;
	        mHandler.removeCallbacksAndMessages(null);
	        mHandler = null;
	    	mLocationListener = null;
			super.onDestroy();
		}
		@Override
		public void onConnectionSuspended(int cause) {
		}
		@Override
		public void onConnected(Bundle connectionHint) {
			// Runs after connect() in onResume; the request settings come from GpsService.REQUEST.
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, GpsService.REQUEST, mLocationListener);
		}
		@Override
		public void onConnectionFailed(ConnectionResult result) {
		}
		private GoogleApiClient mGoogleApiClient;
		
		/**
		 * The banner loads in every mode; the interstitial is created only in free-tagging mode
		 * and is shown as soon as it finishes loading.
		 */
		private void loadAd() {
			mAdViewBottom = (AdView) findViewById(R.id.adBottom);
			mAdViewBottom.setVisibility(View.VISIBLE);
			mAdRequest = new AdRequest.Builder().build();
			mAdViewBottom.loadAd(mAdRequest);
			if(mLocationItem == null){
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");		
				mInterstitialAd.loadAd(mAdRequest);
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						displayInterstitial();
					}					
				});
			}
		}

		public void displayInterstitial() {
			if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
		}
		
	    //Sorting by the property you want
	    private class DescendComparator implements Comparator<ResultDetails> {
			@Override
			public int compare(ResultDetails obj1, ResultDetails obj2) {
	            // Compares ratings as text in reverse, ignoring case, so sorting puts higher text
	            // first, e.g. '4.5' before '3.9'; it returns 0 when obj1.name is null.
	            return ((obj1.name != null) && (obj1.name != null))?(obj2.rating.compareToIgnoreCase
	            		(obj1.rating)):0;
			}
	    }
	    
	    private ArrayList<ResultDetails> sortByRating(ArrayList<ResultDetails> data) {
			// Sorts the list in place and returns the same list.
			Collections.sort(data,
				new DescendComparator());
			return data;
		}
	    /*
	     * Callback for handling the list click event.
	     */    
	    public void onSearchListItemSelected(ResultDetails resultItem){
			// Zooms to 16 on the chosen result and moves the tapped marker there, passing the
			// result's address so no geocoding is needed.
			CameraPosition cameraPosition = new CameraPosition.Builder()
		    .target(new LatLng(Double.parseDouble(resultItem.latitude), Double.parseDouble(resultItem.longitude))).zoom(16).build();	
			mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			setMarkerData(new LatLng(Double.parseDouble(resultItem.latitude), Double.parseDouble(resultItem.longitude)),mLocationItem,resultItem.address);
	    }
}
