/*
 * Logs one screen_view event per call, with the activity's simple class name as screen_class.
 * onActivityResume only forwards the call, so each resume counts as a view.
 */
package app.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Reports screen views to the analytics service. */
public final class AnalyticsTracker {

	public static void trackScreen(Activity activity) {
		Bundle params = new Bundle();
		params.putString("screen_class", activity.getClass().getSimpleName());
		FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);
	}

	public static void onActivityResume(Activity activity) {
		trackScreen(activity);
	}
}
