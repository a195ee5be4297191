/*
 * Asks the user to confirm exporting all playlists; Yes hands off to ExportPlaylistsClickListener
 * and No does nothing.
 */
package app.ui4;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.musicplayer.blackplayerfree.R;

import app.ui2.DialogNoopListener;

public final class ExportPlaylistsClickListener2 implements MenuItem.OnMenuItemClickListener {

    public ExportPlaylistsClickListener2(MainActivityBase mainActivityBase) {
        this.activity = mainActivityBase;
    }

    public final MainActivityBase activity;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.Confirm);
        builder.setMessage(R.string.export_all_playlists);
        builder.setPositiveButton(android.R.string.yes, new ExportPlaylistsClickListener(this));
        builder.setNegativeButton(android.R.string.no, new DialogNoopListener(22));
        // Any exception from showing the dialog is swallowed, and returning true marks the click
        // handled either way.
        try {
            builder.show();
        } catch (Exception e2) {
        }
        return true;
    }
}
