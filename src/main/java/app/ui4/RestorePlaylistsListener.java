/*
 * Menu action that asks the user to confirm restoring playlists. Yes goes to a DialogClickListener
 * built from this listener and code 22; No goes to a no-op listener with code 18.
 */
package app.ui4;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import app.ui2.DialogClickListener;
import app.ui2.DialogNoopListener;
import com.musicplayer.blackplayerfree.R;

public final class RestorePlaylistsListener implements MenuItem.OnMenuItemClickListener {

    public final MainActivityBase activity;

    public RestorePlaylistsListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.Confirm);
        dialogBuilder.setMessage(R.string.playlists_restore);
        dialogBuilder.setPositiveButton(android.R.string.yes,
                new DialogClickListener(this, 22));
        dialogBuilder.setNegativeButton(android.R.string.no, new DialogNoopListener(18));

        // Any exception from showing the dialog is swallowed, and the click is still reported as
        // handled.
        try {
            dialogBuilder.show();
        } catch (Exception e) {
        }

        return true;
    }
}
