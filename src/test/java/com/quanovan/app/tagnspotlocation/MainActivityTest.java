/*
 * Drives MainActivity under Robolectric through one scenario in which each step depends on the
 * state left by the one before. The scenario dismisses the first-launch tips dialog for good,
 * fills the tag list from the provider, then checks the intents that an item click and each menu
 * item start. It ends with a long-press delete. The two rows added mid-test are the ones that the
 * click and the deletion act on.
 */
package com.quanovan.app.tagnspotlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovan.app.tagnspotlocation.data.Constants;
import com.quanovan.app.tagnspotlocation.data.LocationItem;
import com.quanovan.app.tagnspotlocation.data.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Builds the row view for a position straight from the list's adapter and reads its tag name,
	 * so order can be checked without laying out the ListView.
	 */
	private static String nameAt(ListView list, int position) {
		return TestSupport.text(list.getAdapter().getView(position, null, list), R.id.tagname_tv);
	}

	@Test
	public void listsTagsAndLeadsToEveryScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() carries the activity through create, start and resume, so the tips dialog is
		// already showing and is the latest dialog.
		AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.Main_screen_tips), ((TextView) tips.findViewById(R.id.tipstextview)).getText().toString());
		((CheckBox) tips.findViewById(R.id.chkbox)).setChecked(true);
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(SharedPref.getBooleanValueFromSharedPref(activity, true, SharedPref.SHOW_MAIN_SCREEN_TIPS_SHARED_PREF_KEY));

		// Home is inserted first, and the click check below expects it to carry database id 1 even
		// though the list shows it second.
		LocationItem.addDataToTagTheSpotProvider(activity, new LocationItem(-1, "Home", "My house", 12.5, 77.6, "1 Main St", 100L));
		LocationItem.addDataToTagTheSpotProvider(activity, new LocationItem(-1, "Office", "Work", 12.9, 77.5, "2 Park Rd", 200L));
		final ListView list = (ListView) activity.findViewById(R.id.taglistview);
		// Rows reach the adapter through background loading, so the count is polled while the main
		// looper idles instead of being read once.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// The row added last is listed first.
		assertEquals("Office", nameAt(list, 0));
		assertEquals("Home", nameAt(list, 1));

		// Position 1 is Home, so the started TagTheSpotActivity must carry id 1 in the tag id
		// extra. The default of -1 makes a missing extra fail.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(TagTheSpotActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra(Constants.EXTRA_INTENT_TAG_DB_ID_FLAG, -1));

		// Menu item ids are paired by index with the screen each must open, and these launches
		// must carry no extras at all.
		int[] items = { R.id.action_newtag, R.id.action_history, R.id.action_settings };
		Class<?>[] screens = { TagTheSpotActivity.class, LocationHistoryActivity.class, SettingsActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertNull(started.getExtras());
		}

		// The long-press listener is invoked directly. Confirming the dialog it opens deletes
		// Home, leaving Office as the only row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Office", nameAt(list, 0));
	}
}
