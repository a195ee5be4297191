/*
 * Starts the main activity with preferences set so that only the album page is shown. It then
 * searches the whole window view tree for views carrying the ad_view id. It expects exactly one
 * such slot, and that slot must be an AdView that has no children yet.
 */
package app.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;
import com.musicplayer.blackplayerfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.library.Prefs;

/** The album page (the only library page here) places a banner under their list once the promo is on; its slot holds the ad view. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void albumPageShowsBannerWithAdView() {
		// Clearing Prefs' static fields makes the app read the preferences written below, not any
		// values held over from an earlier test in the same process.
		Prefs.prefs = null;
		Prefs.preferences = null;
		// commit writes synchronously, so the values are in place before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enable_floatY6", true)
				.putString("library_pages_custom", "ALBUMS").putString("library_pages_sorted_custom", "ALBUMS")
				.commit();
		ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		List<View> slots = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), slots);
		assertEquals(1, slots.size());
		assertTrue(slots.get(0) instanceof AdView);
		// No ad fills the banner.
		assertEquals(0, ((AdView) slots.get(0)).getChildCount());
	}

	/**
	 * Walks the tree depth-first, checking each view before its children. A view is collected by
	 * id alone, so a group carrying the id is added and its children are still searched.
	 */
	private static void collect(View view, List<View> slots) {
		if (view.getId() == R.id.ad_view) {
			slots.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), slots);
			}
		}
	}
}
