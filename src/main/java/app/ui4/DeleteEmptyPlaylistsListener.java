/*
 * Asks for confirmation before deleting empty playlists. The positive button hands this listener
 * to DialogClickListener with code 24, and the negative button gets a DialogNoopListener with code
 * 20.
 */
package app.ui4;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui2.DialogClickListener;
import app.ui2.DialogNoopListener;
import com.musicplayer.blackplayerfree.R;

/**
 * MenuItem.OnMenuItemClickListener for library empty playlists delete button
 */
public final class DeleteEmptyPlaylistsListener implements MenuItem.OnMenuItemClickListener {
    public final MainActivityBase activity;
    public final Fragment fragment;

    public DeleteEmptyPlaylistsListener(MainActivityBase activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override public boolean onMenuItemClick(MenuItem v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.Confirm);
        builder.setMessage(R.string.delete_empty_playlists);
        builder.setPositiveButton(android.R.string.yes, new DialogClickListener(this, 24));
        builder.setNegativeButton(android.R.string.no, new DialogNoopListener(20));
        // If showing the dialog throws, the exception is swallowed and the menu click is still
        // reported as handled.
        try {
            builder.show();
        } catch (Exception ex) {
            // ok
        }
        return true;
    }
}
