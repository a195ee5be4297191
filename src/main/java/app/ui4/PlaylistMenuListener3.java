/*
 * Handles the playlist popup menu. One item starts multi-select, and the other flips the stored
 * never-played setting and reloads the tracks.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.ixvivio.bpcommon.activity.PlaylistActivity;

public final class PlaylistMenuListener3 implements PopupMenu.OnMenuItemClickListener {
    public final PlaylistActivity activity;
    public final boolean neverPlayed;
    public final MenuItem firstItem;
    public final MenuItem neverPlayedItem;
    public final SharedPreferences prefs;

    public PlaylistMenuListener3(PlaylistActivity playlistActivityRedesigned,
                                 MenuItem firstItem, MenuItem neverPlayedItem,
                                 SharedPreferences prefs, boolean neverPlayed) {
        this.activity = playlistActivityRedesigned;
        this.firstItem = firstItem;
        this.neverPlayedItem = neverPlayedItem;
        this.prefs = prefs;
        this.neverPlayed = neverPlayed;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item == this.firstItem)
            this.activity.startMultiSelect();
        else if (item == this.neverPlayedItem) {
            // Writes the inverse of the value captured when the listener was built rather than
            // reading it again. apply updates the in-memory preferences at once, so reloadTracks
            // can read the new value.
            this.prefs.edit().putBoolean("playlist_all_neverplayed", !neverPlayed)
                    .apply();
            this.activity.reloadTracks();
        }
        // Every click is reported as handled, even for items neither branch matches.
        return true;
    }
}
