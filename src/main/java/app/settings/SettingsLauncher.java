/*
 * Starts the settings activity for a result under request code 290, which the calling activity's
 * onActivityResult receives; a null activity is ignored.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;

/**
 * Opens the settings screen from the menu-key binding "Open Settings".
 */
public final class SettingsLauncher {

	/** Started for a result, as the drawer's settings action does, so the caller can refresh. */
	public static void openSettings(Activity activity) {
		if (activity == null) {
			return;
		}
		activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 290);
	}
}
