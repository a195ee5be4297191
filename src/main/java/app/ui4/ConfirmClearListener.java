/*
 * Dialog button handler that restarts the owning settings activity through ActivityLauncher,
 * whichever button index it receives.
 */
package app.ui4;

import android.content.DialogInterface;

import app.library.ActivityLauncher;

public final class ConfirmClearListener implements DialogInterface.OnClickListener {
    public final BaseSettingsActivity owner;

    public ConfirmClearListener(BaseSettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final BaseSettingsActivity activity = this.owner;
        ActivityLauncher.restartActivity(activity);
    }
}
