/*
 * Opens styling for a nested preference screen when its entry is clicked, passing the group
 * captured at construction to the owning settings activity.
 */
package app.ui4;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

/**
* Click listener for PreferenceScreens in settings
* @see BaseSettingsActivity#styleScreenDialog
*
*/
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final BaseSettingsActivity owner;
    public final PreferenceGroup screen;

    public PreferenceClickListener(final BaseSettingsActivity owner, final PreferenceGroup screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference2) {
        // The clicked preference is ignored, and the stored group is cast, so a group that is not
        // a PreferenceScreen throws here. Returning false leaves the default click handling in
        // place.
        PreferenceScreen preference = (PreferenceScreen) screen;
        owner.styleScreenDialog(preference);
        return false;
    }
}
