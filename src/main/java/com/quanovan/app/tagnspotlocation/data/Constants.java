/*
 * Holds app-wide string constants: a date pattern, intent extra keys, an ad unit id and store link
 * prefixes.
 */
package com.quanovan.app.tagnspotlocation.data;

public class Constants {
    public static final String DATE_TIME_FORMAT = "MMM-dd-yyyy";

    public static final String EXTRA_INTENT_TAG_DB_ID_FLAG = "EXTRA_INTENT_TAG_DB_ID_FLAG";
    public static final String EXTRA_INTENT_TRACK_VIEW_DAY_FLAG = "EXTRA_INTENT_TRACK_VIEW_DAY_FLAG";

    public static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Both store prefixes end in "id=", so the caller appends an application id to form a full
     * link.
     */
    public static final String MARKET_PLAY_STORE_URL = "market://details?id=";

    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static final String PLAY_STORE_MY_APP_LIST_URL = "https://play.google.com/store/search?q=exampledeveloper";

}
