/*
 * Static helpers shared by the app's screens, with no state kept between calls. They cover UI
 * feedback (progress dialog, centered toasts, a tips dialog whose dismissal choice is saved
 * through SharedPref) and location work (distance between coordinates, reverse geocoding to one
 * address string, network and location-provider checks). They also build share, rating and map
 * intents or URLs, and format dates and padded numbers. createBitmap relies on getTagBasedIcon to
 * turn a spot's tag name and description into a map marker icon, and getRandomAnimationFile draws
 * from randInt to pick one of eight animations.
 */
package com.quanovan.app.tagnspotlocation.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.quanovan.app.tagnspotlocation.LocationTrackViewActivity;
import com.quanovan.app.tagnspotlocation.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {
	/**
	 * The dialog cannot be cancelled by the user, so the caller owns the returned instance and
	 * must dismiss it.
	 */
	public static ProgressDialog showProgressDialog(Context ctx, String msg) {
		ProgressDialog mProgressDialog = new ProgressDialog(ctx);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		return mProgressDialog;
	}
	
	/**
	 * Location.distanceTo returns meters. The provider names "A" and "B" are only labels and play
	 * no part in the result.
	 */
	public static float calculateDistance(double lat1, double long1, double lat2, double long2) {
			Location loc1 = new Location("A");
	        loc1.setLatitude(lat1);
	        loc1.setLongitude(long1);
	        
	        Location loc2 = new Location("B");
	        loc2.setLatitude(lat2);
	        loc2.setLongitude(long2);
	        
	        float distanceInM = loc1.distanceTo(loc2);
	        return distanceInM;
	}
	
	/**
	 * creates the marker bitmap matching the tag of the location
	 */
	
	public static BitmapDescriptor createBitmap(Context ctx, LocationItem locItem) {
		
		Bitmap tmpBmp;
		int bitmapId = R.drawable.default_icon;
		// getTagBasedIcon lower-cases the tag name and would fail on null, so a missing item or
		// tag name keeps the default icon.
		if(locItem != null && locItem.mTagName != null) {
			
			bitmapId = Utils.getTagBasedIcon(locItem.mTagName, locItem.mTagDesc);
			
		}
		
		tmpBmp = BitmapFactory.decodeResource(ctx.getResources(), bitmapId);
        
        return BitmapDescriptorFactory.fromBitmap(tmpBmp);
	}
	
	public static void displayToast(Context ctx, String text) {
		Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static String getLocationAddress(Context aContext, double lat, double lon) {
		Geocoder selected_place_geocoder = new Geocoder(aContext);
		List<Address> addresses = null;
		String addressFragments[] = null;
		try {
		addresses = selected_place_geocoder.getFromLocation(lat, lon, 1);  
		if (addresses != null && addresses.size() > 0) {
		  Address address = addresses.get(0);
		  addressFragments = new String[3];
		  addressFragments[0] = address.getAddressLine(0);
		  addressFragments[1] = "";
		  for(int i = 1; i <= address.getMaxAddressLineIndex(); ++i) {
			
		   addressFragments[1] += address.getAddressLine(i) + ", ";
		  }
		  	
		  // Remove the trailing comma
		  int lastIndex = addressFragments[1].lastIndexOf(',');
		  if(lastIndex != -1) {
			  addressFragments[1] = addressFragments[1].substring(0, lastIndex);	 
		  }
		 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addressFragments == null? "" : addressFragments[0] + "," + addressFragments[1];		
	}
	
	public static void startShare(Context context, String dialogTitleName, String subjectLine, String bodyOfMail) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");			
		share.putExtra(Intent.EXTRA_SUBJECT, subjectLine);
		share.putExtra(Intent.EXTRA_TEXT, bodyOfMail);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(share, dialogTitleName));
	}				

	
	/**
	 * Start activity to Share video or Photo
	 * 
	 * @param context
	 * @param imageUri
	 * @param bodyOfMail
	 * @param isForImage
	 */

	public static void startMedia(Context context, Uri imageUri, String bodyOfMail, boolean isForImage) {
		// The MIME type follows isForImage, and the same flag picks the chooser title.
		// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI passed in
		// EXTRA_STREAM.
		Intent share = new Intent(Intent.ACTION_SEND);
		if (isForImage) {
			share.setType("image/*");
		} else {
			share.setType("video/*");
		}

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		
		share.putExtra(Intent.EXTRA_STREAM, imageUri);
		share.putExtra(Intent.EXTRA_SUBJECT, "Location:");
		share.putExtra(Intent.EXTRA_TEXT, bodyOfMail);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(share, isForImage? "Share Image": "Share Video"));
	}
	
	
	public static String getCurrentLocMapUrl(double lat, double longt) {
		// The coordinates are appended with Java's default double-to-string conversion as the
		// "lat,longt" query.
		String url = "http://maps.google.com/maps?q=" + lat + "," + longt;
		return url;
	}
	
	

	/**
	 * Return the given time as a MMM-dd-yyyy date string
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String getDateTimeString(long timeStamp) {
		Date currentDate = new Date(timeStamp);
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
		// the pattern comes from Constants.DATE_TIME_FORMAT in the device locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				Constants.DATE_TIME_FORMAT, Locale.getDefault());
		return simpleDateFormat.format(currentDate);
	}
	
	/**
	 * Pad with Zeros
	 * 
	 * @param c
	 * @return
	 */
	public static String pad(int c) {
		// Any value below 10 gets a leading "0", so 7 becomes "07", while 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	/*
	 * Return the specific Drawable Id based on tag name of the location
	 */
	
	public static int getTagBasedIcon(String tagname, String tagDesc) {
		
		// The checks run in order and the first substring match wins. For example, "Home office"
		// gets the house icon because "home" is tested before "office". tagname must not be null.
		int drawableId = R.drawable.default_icon;
		tagname = tagname.toLowerCase();
		if(tagDesc != null) {
			 tagDesc = tagDesc.toLowerCase();	
		}else {
			tagDesc = "";
		}
		if(tagname.contains("home") || tagname.contains("house") || tagDesc.contains("home") || tagDesc.contains("house") ) {
			drawableId = R.drawable.house;
		}else if(tagname.contains("office") || tagDesc.contains("office") ) {
			drawableId = R.drawable.office;
		}else if(tagname.contains("college") || tagDesc.contains("college") ) {
			drawableId = R.drawable.college;		
		}else if(tagname.contains("hospital") || tagname.contains("medical") 
				|| tagDesc.contains("hospital") || tagDesc.contains("medical") ) {
			drawableId = R.drawable.hospital;	
		}else if(tagname.contains("hotel") || tagDesc.contains("hotel") ) {
			drawableId = R.drawable.hotel;
		}else if(tagname.contains("school") || tagDesc.contains("school") ) {
			drawableId = R.drawable.school;
		}else if(tagname.contains("restaurant") || tagname.contains("food") || 
				tagDesc.contains("restaurant") || tagDesc.contains("food") ) {
			drawableId = R.drawable.restaurant;
		}else if(tagname.contains("car") || tagDesc.contains("car") ) {
			drawableId = R.drawable.car;
		}else if(tagname.contains("mall") || tagname.contains("shop") || 
				tagDesc.contains("mall") || tagDesc.contains("shop") ) {
			drawableId = R.drawable.mall;
		}else if(tagname.equalsIgnoreCase(LocationTrackViewActivity.TAG)) {
			drawableId = R.drawable.dot_circle;
		}
		return drawableId;
	}
	
	 public static boolean haveNetworkConnection(Context ctx, boolean displayToast) {
	        boolean haveConnectedWifi = false;
	        boolean haveConnectedMobile = false;

	        ConnectivityManager cm = (ConnectivityManager) 
	        		ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        
	        // Only networks whose type name is WIFI or MOBILE count as a connection. Any other
	        // type leaves both flags false.
	        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	        for (NetworkInfo ni : netInfo) {
	                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	                        if (ni.isConnected())
	                                haveConnectedWifi = true;
	                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	                        if (ni.isConnected())
	                                haveConnectedMobile = true;
	        }
	        boolean isNetworkPresent = haveConnectedWifi || haveConnectedMobile;
	        // The toast is shown only when no connection was found and the caller asked for it.
	        if(!isNetworkPresent && displayToast) {	        	
	        	Utils.displayToast(ctx, "Internet not available. Please check your internet connectivity and try again.");
	        	
	        }
	        
	        return isNetworkPresent;
	}
	 
	 public static boolean isGPSenabled(Context mContext) {
		 boolean isGPSEnabled = false;
		 try {
			LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// Returns true when either the GPS or the network location provider is on, and false
			// if the lookup throws.
			if (isGPSProviderEnabled || isNetworkProviderEnabled) {
								isGPSEnabled = true;
			}
		 }catch (Exception e) {
			e.printStackTrace();
		 }
		 
		 return isGPSEnabled;
	 }
	 
	 public static void rateApp(Context context) {
		 Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		 	// Appends this app's package name to the store URL from Constants and opens it with
		 	// ACTION_VIEW.
		 	marketIntent.setData(Uri.parse(Constants.MARKET_PLAY_STORE_URL + context.getPackageName()));
		 	context.startActivity(marketIntent);
	 }
	 
	 public static void showTipsDialog(final Context context, int strId, final boolean isMainScreen) {
		 
		// The flag is kept separately for the main screen and the tag-spot screen, and it defaults
		// to true, so tips show until the user turns them off.
		boolean isTipsEnabled = SharedPref.getBooleanValueFromSharedPref(context, true, isMainScreen? SharedPref.SHOW_MAIN_SCREEN_TIPS_SHARED_PREF_KEY: SharedPref.SHOW_TAG_SPOT_SCREEN_TIPS_SHARED_PREF_KEY);
		 if(isTipsEnabled) {
			 
			 LayoutInflater inflater = LayoutInflater.from(context);
			 
			 View alertDialogueView = inflater.inflate(R.layout.tips_dialog_layout, null);
			 TextView tipsTextView = (TextView) alertDialogueView.findViewById(R.id.tipstextview);
			 tipsTextView.setText(strId);
			 
			 final CheckBox chkBox = (CheckBox) alertDialogueView.findViewById(R.id.chkbox);
			 
			 AlertDialog mAlertDialog;
				 
			 mAlertDialog = new AlertDialog.Builder(context)
			    .setView(alertDialogueView)			   	 
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			 
			        public void onClick(DialogInterface dialog, int whichButton) {
			           // Saves the inverse of the checkbox, so ticking it before pressing OK stops
			           // future tips for that screen. Dismissing the dialog by touching outside
			           // saves nothing, so the tips show again next time.
			           SharedPref.saveBooleanValueInSharedPref(context, !chkBox.isChecked(), isMainScreen? SharedPref.SHOW_MAIN_SCREEN_TIPS_SHARED_PREF_KEY: SharedPref.SHOW_TAG_SPOT_SCREEN_TIPS_SHARED_PREF_KEY);
			        }			        
			    }).create();
			 
			mAlertDialog.show();
			mAlertDialog.setCanceledOnTouchOutside(true);
			 	
		 }		 
	 }
	 
	 private static int randInt(int min, int max) { // generate random Number between given Range of min to max
			Random rand = new Random();
			
			// Both ends are inclusive: nextInt(max - min + 1) yields 0 to max - min, and adding
			// min shifts that range. For (1, 8) this gives 1 to 8.
			int randomNum = rand.nextInt((max - min) + 1) + min;
			return randomNum;
	}
	 
	 /*
	  * Return a randomly chosen animation resource id
	  */
	 public static int getRandomAnimationFile() {
		 
		 int animationIDtoReturn = R.anim.together;

		 // A draw of 8 lands in the default branch, which returns together, so each of the eight
		 // animations has a 1-in-8 chance.
		 int num = randInt(1, 8);

		 switch (num) { 
		     case 1: animationIDtoReturn = R.anim.bounce;
			break;
		      case 2:animationIDtoReturn = R.anim.fade_in;
			break;
		      case 3: animationIDtoReturn = R.anim.fade_out;
			    break;
		      case 4:animationIDtoReturn = R.anim.move;
			   break;
		      case 5: animationIDtoReturn = R.anim.scale;
			   break;
		      case 6:animationIDtoReturn = R.anim.slide_down;
				   break;
		      case 7: animationIDtoReturn = R.anim.slide_up;
				   break;
	        default: animationIDtoReturn = R.anim.together;	    
		 }
		 
		return  animationIDtoReturn;
	}
}
