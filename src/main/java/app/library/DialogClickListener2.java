/*
 * Handles a dialog button press, with the action picked by the mode given at construction, not by
 * which button was pressed. Mode 0 stores a preference flag; any other mode clears library caches,
 * turns a preference flag on, drops the folder list cache and completes the activity's result.
 */
package app.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import app.ui5.FolderFragment;
import app.prefs.PreferenceWriter;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final int mode;

    public DialogClickListener2(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("crossfading_warning", true).apply();
                break;
            default:
                LibraryHelper.clearCaches();
                // The flag is written only when ensurePrefs reports true; the other steps run
                // either way.
                if (Prefs.ensurePrefs(activity))
                    PreferenceWriter.putBoolean(Prefs.preferences, "enable_blacklisting", true);
                FolderFragment.cachedItems = null;
                ActivityLauncher.completeResult(activity);
                break;
        }
    }
}
