/*
 * Builds the main activity through setup, which creates, starts and resumes it. The test then
 * searches the analytics instance's logged events for a screen_view whose screen_class is
 * ViewPagerActivity.
 */
package app.analytics;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.library.Prefs;

/** Screen views reach the analytics service when the main screen comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

	@Test
	public void resumingTheLauncherLogsItsScreenView() {
		Prefs.prefs = null;
		Prefs.preferences = null;
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
		// getInstance returns one shared instance, so only events logged after this point are
		// searched. Events from earlier tests could otherwise satisfy the check.
		int before = analytics.getLoggedEvents().size();
		Robolectric.buildActivity(ViewPagerActivity.class).setup();
		List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
		boolean found = false;
		// The |= keeps found true once any event matches, so the position of the matching event
		// among the new ones does not matter.
		for (Pair<String, Bundle> event : events.subList(before, events.size())) {
			found |= event.first.equals("screen_view")
					&& "ViewPagerActivity".equals(event.second.getString("screen_class"));
		}
		// On failure the message lists the new events, which shows what was logged instead.
		assertTrue(events.subList(before, events.size()).toString(), found);
	}
}
