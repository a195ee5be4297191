/*
 * Menu action that asks the user to confirm removing duplicate playlists. OK is routed to a
 * DialogClickListener built from this listener and code 23; Cancel goes to a no-op listener with
 * code 19.
 */
package app.ui4;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import app.ui2.DialogClickListener;
import app.ui2.DialogNoopListener;
import com.musicplayer.blackplayerfree.R;

public final class RemoveDuplicatesListener implements MenuItem.OnMenuItemClickListener {

    public final MainActivityBase activity;

    public RemoveDuplicatesListener(MainActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.Confirm);
        dialogBuilder.setMessage(R.string.remove_duplicate_playlists_summary);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogClickListener(this, 23));
        dialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogNoopListener(19));

        // A failure to show the dialog is swallowed, and the method returns true either way, so
        // the menu click always counts as handled.
        try {
            dialogBuilder.show();
        } catch (Exception e) {}

        return true;
    }
}
