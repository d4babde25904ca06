/*
 * Persists single string, boolean and int values in one private preferences file whose name is
 * this class's simple name. Each save opens the file, writes one key and commits before returning.
 * Each get returns the stored value, or the caller's default when the key is absent. The key
 * constants name the values other code stores here.
 */
package com.quanovan.app.tagnspotlocation.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Renaming the class changes this file name, and values saved under the old name are no longer
     * found.
     */
    private static final String CLASS = SharedPref.class.getSimpleName();

    public static final String TRACK_LOCATION_SHARED_PREF_KEY = "TRACK_LOCATION_SHARED_PREF_KEY";
    public static final String TRACK_LOCATION_START_TIME_SHARED_PREF_KEY = "TRACK_LOCATION_START_TIME_SHARED_PREF_KEY";
    public static final String TRACK_LOCATION_END_TIME_SHARED_PREF_KEY = "TRACK_LOCATION_END_TIME_SHARED_PREF_KEY";

    public static final String MAP_TRAFFIC_SHARED_PREF_KEY = "MAP_TRAFFIC_SHARED_PREF_KEY";
    public static final String SHOW_TAG_SPOT_SCREEN_TIPS_SHARED_PREF_KEY = "SHOW_TAG_SPOT_SCREEN_TIPS_SHARED_PREF_KEY";

    public static final String SHOW_MAIN_SCREEN_TIPS_SHARED_PREF_KEY = "SHOW_MAIN_SCREEN_TIPS_SHARED_PREF_KEY";

    public static void saveStringValueInSharedPref(Context ctx, String value, String sharedPrefKey) {
        SharedPreferences pref;
        // ctx.MODE_PRIVATE reads the static Context constant through the instance; the file is
        // private to the app.
        pref = ctx.getSharedPreferences(CLASS, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(sharedPrefKey, value);
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        editor.commit();
    }

    public static String getStringValueFromSharedPref(Context ctx, String defValue, String sharedPrefKey) {
        SharedPreferences pref;
        pref = ctx.getSharedPreferences(CLASS, ctx.MODE_PRIVATE);
        // A key saved with a different type makes the typed getter throw ClassCastException rather
        // than return the default.
        return pref.getString(sharedPrefKey, defValue);
    }

    public static void saveBooleanValueInSharedPref(Context ctx, boolean value, String sharedPrefKey) {
        SharedPreferences pref;
        pref = ctx.getSharedPreferences(CLASS, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(sharedPrefKey, value);
        editor.commit();
    }

    public static boolean getBooleanValueFromSharedPref(Context ctx, boolean defValue, String sharedPrefKey) {
        SharedPreferences pref;
        pref = ctx.getSharedPreferences(CLASS, ctx.MODE_PRIVATE);
        return pref.getBoolean(sharedPrefKey, defValue);
    }

    public static void saveIntValueInSharedPref(Context ctx, int value, String sharedPrefKey) {
        SharedPreferences pref;
        pref = ctx.getSharedPreferences(CLASS, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(sharedPrefKey, value);
        editor.commit();
    }

    public static int getIntValueFromSharedPref(Context ctx, int defValue, String sharedPrefKey) {
        SharedPreferences pref;
        pref = ctx.getSharedPreferences(CLASS, ctx.MODE_PRIVATE);
        return pref.getInt(sharedPrefKey, defValue);
    }

}
