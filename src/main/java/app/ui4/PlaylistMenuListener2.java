/*
 * Handles clicks on a playlist screen's popup menu by comparing the clicked item, by reference,
 * against the menu items passed in at construction and then running the matching action on the
 * PlaylistActivity. Sort choices first adjust each track's sortKey in the activity's song adapter
 * where needed. They then hand a comparator or a PlaylistSort to PlaylistActivity.sortTracks.
 * Other choices open dialogs, toggle stored preferences, edit the playlist through LibraryDatabase
 * or LibraryQueries, or start another activity. Every path returns true, including an item that
 * matches none of the fields.
 */
package app.ui4;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.Prefs;
import app.media.Playlist;
import app.media.Track;
import app.prefs.PreferenceWriter;
import app.ui2.DialogClickListener2;
import app.ui2.DialogNoopListener;
import app.widget.Snackbar2;
import dragsort.SwipeSortController;

import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public final class PlaylistMenuListener2 implements PopupMenu.OnMenuItemClickListener {
    public final PlaylistActivity activity;
    public final MenuItem saveAsPlaylistItem;
    public final MenuItem sortByTitleItem;
    public final MenuItem sortByTitleDescItem;
    public final MenuItem sortByOrderItem;
    public final MenuItem sortByKeyItem;
    public final MenuItem sortByKeyDescItem;
    public final MenuItem playCountSortItem;
    public final MenuItem dateAddedSortItem;
    public final MenuItem syncHelpItem;
    public final MenuItem swipeRemoveItem;
    public final MenuItem clearPlaylistItem;
    public final MenuItem removeDuplicatesItem;
    public final MenuItem reloadItem;
    public final MenuItem resetItem;
    public final MenuItem pickImageItem;
    public final MenuItem playQueueButtonsItem;

    /**
     * The parameter order differs from the field order: saveAsPlaylistItem comes eighth, after
     * dateAddedSortItem. Callers must pass the arguments in this order, or clicks will trigger the
     * wrong action.
     */
    public PlaylistMenuListener2(
            PlaylistActivity activity,
            MenuItem sortByTitleItem,
            MenuItem sortByTitleDescItem,
            MenuItem sortByOrderItem,
            MenuItem sortByKeyItem,
            MenuItem sortByKeyDescItem,
            MenuItem playCountSortItem,
            MenuItem dateAddedSortItem,
            MenuItem saveAsPlaylistItem,
            MenuItem syncHelpItem,
            MenuItem swipeRemoveItem,
            MenuItem clearPlaylistItem,
            MenuItem removeDuplicatesItem,
            MenuItem reloadItem,
            MenuItem resetItem,
            MenuItem pickImageItem,
            MenuItem playQueueButtonsItem) {
        this.activity = activity;
        this.sortByTitleItem = sortByTitleItem;
        this.sortByTitleDescItem = sortByTitleDescItem;
        this.sortByOrderItem = sortByOrderItem;
        this.sortByKeyItem = sortByKeyItem;
        this.sortByKeyDescItem = sortByKeyDescItem;
        this.playCountSortItem = playCountSortItem;
        this.dateAddedSortItem = dateAddedSortItem;
        this.saveAsPlaylistItem = saveAsPlaylistItem;
        this.syncHelpItem = syncHelpItem;
        this.swipeRemoveItem = swipeRemoveItem;
        this.clearPlaylistItem = clearPlaylistItem;
        this.removeDuplicatesItem = removeDuplicatesItem;
        this.reloadItem = reloadItem;
        this.resetItem = resetItem;
        this.pickImageItem = pickImageItem;
        this.playQueueButtonsItem = playQueueButtonsItem;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MenuItem item2 = item;
        if (item2 == this.sortByTitleItem) {
            // Unless LibraryHelper.isForceAzSort returns true, every track's sortKey is rebuilt
            // from its normalized title before the TITLE_ASC sort; when it returns true, the
            // existing keys are kept.
            if (!LibraryHelper.isForceAzSort(this.activity)) {
                for (Track t : (List<Track>) this.activity.songAdapter.songs) {
                    t.sortKey = LibraryHelper.normalizeSortKey(t.title);
                }
            }
            PlaylistActivity.sortTracks(this.activity, Track.TITLE_ASC);
            return true;
        } else if (item2 == this.sortByTitleDescItem) {
            // Same key refresh as the ascending title sort, followed by TITLE_DESC.
            if (!LibraryHelper.isForceAzSort(this.activity)) {
                for (Track t2 : (List<Track>) this.activity.songAdapter.songs) {
                    t2.sortKey = LibraryHelper.normalizeSortKey(t2.title);
                }
            }
            PlaylistActivity.sortTracks(this.activity, Track.TITLE_DESC);
            return true;
        } else if (item2 == this.sortByOrderItem) {
            PlaylistActivity.sortTracks(this.activity, Track.ALBUM_TRACK);
            return true;
        } else if (item2 == this.sortByKeyItem) {
            // Unlike the title sorts, the artist-based sorts always rebuild sortKey from each
            // track's artist, with no isForceAzSort check.
            for (Track t3 : (List<Track>) this.activity.songAdapter.songs) {
                t3.sortKey = LibraryHelper.normalizeSortKey(t3.artist);
            }
            PlaylistActivity.sortTracks(this.activity, Track.ALBUM_ARTIST_TRACK);
            return true;
        } else if (item2 == this.sortByKeyDescItem) {
            for (Track t4 : (List<Track>) this.activity.songAdapter.songs) {
                t4.sortKey = LibraryHelper.normalizeSortKey(t4.artist);
            }
            PlaylistActivity.sortTracks(this.activity, Track.ARTIST_ALBUM_TRACK);
            return true;
        } else if (item2 == this.playCountSortItem) {
            // PlaylistSort(0) carries its lookup data in value: the database value for
            // play_count_total when the library database is enabled, otherwise the map from
            // LibraryHelper.getDateAddedMap.
            PlaylistSort sortQuery = new PlaylistSort(0);
            sortQuery.value = LibraryDatabase.isDatabaseEnabled(this.activity)
                    ? LibraryDatabase.getDatabaseValue(this.activity, "play_count_total")
                    : LibraryHelper.getDateAddedMap(this.activity);
            PlaylistActivity.sortTracks(this.activity, sortQuery);
            return true;
        } else if (item2 == this.dateAddedSortItem) {
            // Same construction as the play-count sort, but with PlaylistSort(1) and the
            // date_added database value.
            PlaylistSort sortQuery2 = new PlaylistSort(1);
            sortQuery2.value = LibraryDatabase.isDatabaseEnabled(this.activity)
                    ? LibraryDatabase.getDatabaseValue(this.activity, "date_added")
                    : LibraryHelper.getDateAddedMap(this.activity);
            PlaylistActivity.sortTracks(this.activity, sortQuery2);
            return true;
        } else {
            if (item2 == this.saveAsPlaylistItem) {
                MediaDialogs.showRenamePlaylistDialog(this.activity.playlist, this.activity);
                return true;
            } else if (item2 == this.syncHelpItem) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
                // The sync toggle only runs after the explanation has been seen once; it passes
                // the opposite of the item's current checked state for this playlist id.
                if (prefs.getBoolean("playlist_synchronize_help", false)) {
                    LibraryDatabase.setPlaylistSyncEnabled(this.activity, this.activity.playlist.id, !item2.isChecked());
                } else {
                    // The seen flag is written before the dialog appears, so cancelling still
                    // counts as seen and the next click toggles directly. The positive button's
                    // DialogClickListener2 receives this listener and the item.
                    prefs.edit().putBoolean("playlist_synchronize_help", true).apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setMessage(this.activity.getString(R.string.synchronize_playlist_summary));
                    builder.setTitle(R.string.synchronize_playlist);
                    builder.setIcon(R.drawable.ic_info);
                    builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(8, this, item2, false));
                    builder.setNegativeButton(android.R.string.cancel, new DialogNoopListener(12));
                    builder.setCancelable(false);
                    builder.create().show();
                }
                return true;
            } else if (item2 == this.swipeRemoveItem) {
                SwipeSortController controller = this.activity.dragSortController;
                // With no drag-sort controller this branch does nothing and falls through to the
                // final return true.
                if (controller != null) {
                    boolean swipeRemoveEnabled = false;
                    // The new value is the inverse of the stored one; for example, stored true
                    // writes false. If ensurePrefs fails, nothing is written and swipe removal is
                    // switched off on the controller.
                    if (Prefs.ensurePrefs(this.activity)) {
                        swipeRemoveEnabled = !Prefs.isPlaylistSwipeRemove(this.activity);
                        PreferenceWriter.writeBoolean(Prefs.prefs, "playlist_swipe_remove", swipeRemoveEnabled);
                    }
                    controller.removeEnabled = swipeRemoveEnabled;
                    return true;
                }
            } else if (item2 == this.clearPlaylistItem) {
                MediaDialogs.showDeletePlaylistDialog(this.activity.playlist, this.activity, null);
                return true;
            } else if (item2 == this.removeDuplicatesItem) {
                Playlist playlist = this.activity.playlist;
                // countMisplacedEntries gives -1 on error and otherwise the count shown as
                // duplicates removed. Only a positive count reloads the tracks and sets
                // listChanged, while zero still shows the snackbar, reporting 0 removed.
                int count = LibraryQueries.countMisplacedEntries(this.activity, this.activity.songAdapter.songs, playlist);
                if (count == -1) {
                    BPUtils.showShortToast(this.activity, R.string.Error_unknown);
                } else {
                    if (count > 0) {
                        this.activity.reloadTracks();
                        this.activity.listChanged = true;
                    }
                    if (count >= 0) {
                        Snackbar2.make(this.activity.listView, this.activity.getString(R.string.X_duplicates_removed, String.valueOf(count)), -1).show();
                    }
                }
                return true;
            } else if (item2 == this.reloadItem) {
                this.activity.startMultiSelect();
                return true;
            } else if (item2 == this.resetItem) {
                // The reload follows the reset so the adapter shows the playlist as
                // LibraryDatabase left it.
                LibraryDatabase.resetPlaylist(this.activity, this.activity.playlist);
                this.activity.reloadTracks();
                return true;
            } else if (item2 == this.pickImageItem) {
                Intent chooseIntent = new Intent();
                chooseIntent.setType("image/*");
                chooseIntent.setAction("android.intent.action.GET_CONTENT");
                chooseIntent.addCategory("android.intent.category.OPENABLE");
                try {
                    // Starts a PICK on the external images content URI with request code 13, so
                    // the chosen image comes back to the activity's result handler under that
                    // code. If no app can handle it, the ActivityNotFoundException becomes a
                    // Crouton alert.
                    this.activity.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 13);
                } catch (ActivityNotFoundException e) {
                    Crouton.showText(this.activity, "No Gallery app found", Style.ALERT);
                }
            } else if (item2 == this.playQueueButtonsItem) {
                // The new value is the inverse of Prefs.showPlaylistButton; the activity is
                // restarted even when ensurePrefs fails and nothing was stored.
                boolean enableQueueButtons = !Prefs.showPlaylistButton(this.activity);
                if (Prefs.ensurePrefs(this.activity)) {
                    PreferenceWriter.writeBoolean(Prefs.prefs, "playqueue_buttons_playlist", enableQueueButtons);
                }
                ActivityLauncher.restartActivity(this.activity);
            }
            // Reached by the gallery branch, the queue-button branch, the swipe branch without a
            // controller, and any unmatched item.
            return true;
        }
    }
}
