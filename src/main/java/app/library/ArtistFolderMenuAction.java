/*
 * Turns an integer action type into one context-menu action on a track, album, artist, playlist or
 * folder, and supplies the label for that action. onItemAction switches on actionType, casts the
 * passed object to the type that branch expects and hands it to library, playback, dialog or
 * blacklist helpers. Most branches then show a crouton or toast on the same activity. getItemCount
 * switches on the same value and returns the string resource for the menu label, so the two
 * switches must be changed together. Types 0 to 28 have their own cases, and every other value
 * takes the default folder blacklist-removal branch.
 */
package app.library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.data.BlacklistDatabase;
import app.data.LibraryDatabase;
import app.ui2.DialogClickListener2;
import app.ui5.DialogButtonListener;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import app.util.DialogUtils;
import app.media.Album;
import app.media.Artist;
import app.media.FolderItem;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;

public final class ArtistFolderMenuAction implements ItemActionCallback {
    /**
     * Fixed at construction, so an instance always runs the same action and reports the same
     * label. Values 0 to 28 have their own cases, and any other value, negatives included, falls
     * to the default branch of both switches.
     */
    public final int actionType;

    public ArtistFolderMenuAction(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Runs the action chosen by actionType on object. Every case returns on its own, so no branch
     * falls through into the next. A cast to the wrong type for a given action throws
     * ClassCastException before any work is done.
     */
    @Override
    public final void onItemAction(final FragmentActivity activity, Object object) {
        // Only the folder-play branch (22) reads or sets this flag; it stays false for every other
        // action.
        boolean failed = false;
        switch (this.actionType) {
            case 0:
                Track track = (Track) object;
                // With the custom library enabled the album comes from LibraryDatabase, otherwise
                // from LibraryQueries. Both paths look it up by the track's album value and hand
                // the result to the same download dialog.
                if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                    MediaDialogs.downloadAlbumArt(LibraryDatabase.getAlbum(activity, track.album), activity);
                    return;
                } else {
                    MediaDialogs.downloadAlbumArt(LibraryQueries.findAlbum(activity, track.album), activity);
                    return;
                }
            case 1:
                Track track2 = (Track) object;
                PlaybackController playbackController = PlaybackController.instance;
                // The track is appended first and only then is the queue change announced, so
                // listeners see the new entry.
                playbackController.enqueue(track2);
                playbackController.notifyQueueChanged();
                // Pending croutons are cancelled before a new one is shown, so a quick run of menu
                // actions leaves only the latest message on screen; the later cases use the same
                // pattern.
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_Queued, track2.title), Style.INFO).show();
                return;
            case 2:
                Track track3 = (Track) object;
                if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                    ActivityLauncher.launchAlbumArtSettings(activity, LibraryDatabase.getAlbum(activity, track3.album));
                    return;
                } else {
                    ActivityLauncher.launchAlbumArtSettings(activity, LibraryQueries.findAlbum(activity, track3.album));
                    return;
                }
            // Blacklists one track. With the custom library the track's audio row is flagged;
            // otherwise its id goes into the separate blacklist store.
            case 3:
                MediaItem2 track4 = (Track) object;
                if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                    boolean success = false;
                    try {
                        SQLiteOpenHelper helper = LibraryDatabase.getDatabaseHelper(activity);
                        if (helper != null) {
                            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                            ContentValues contentValues = new ContentValues(3);
                            contentValues.put("is_blacklisted", 1);
                            // success is true only when the update changed at least one row. For a
                            // track with id 42 the where clause reads id == 42, and if no such row
                            // exists the generic error toast is shown instead of the added
                            // message.
                            success = writableDatabase.update("audio", contentValues, "id" + " == " + track4.id, null) >= 1;
                        }
                    } catch (Throwable error) {
                        BPUtils.reportError(error);
                    }
                    if (success) {
                        BPUtils.showToast(activity, activity.getString(R.string.Blacklisting_X_added, track4.title), 0);
                        // Clearing the library cache and completing the activity result lets lists
                        // reload without the track; this happens only after a confirmed write.
                        LibraryHelper.clearLibraryCache();
                        ActivityLauncher.completeResult(activity);
                        return;
                    }
                    BPUtils.showShortToast(activity, R.string.Error_unknown);
                    return;
                }
                BlacklistDatabase blacklistDatabase = BlacklistDatabase.getInstance(activity);
                // Locking on the shared instance serializes this add with any other code that
                // synchronizes on the same object.
                synchronized (blacklistDatabase) {
                    try {
                        // Both a false result and a thrown error end in the same error toast, and
                        // neither of them clears the cache.
                        if (blacklistDatabase.addTrackId(track4.id)) {
                            BPUtils.showToast(activity, activity.getString(R.string.Blacklisting_X_added, track4.title), 0);
                            LibraryHelper.clearLibraryCache();
                            ActivityLauncher.completeResult(activity);
                        } else {
                            BPUtils.showShortToast(activity, R.string.Error_unknown);
                        }
                    } catch (Throwable error) {
                        BPUtils.showShortToast(activity, R.string.Error_unknown);
                    }
                }
                return;
            case 4:
                Album albumToBlacklist = (Album) object;
                try {
                    // blacklistAlbum receives the activity and gives its own feedback. Only
                    // failures are handled here, by reporting the error and showing a generic
                    // message.
                    BlacklistDatabase.getInstance(activity).blacklistAlbum(activity, albumToBlacklist);
                    return;
                } catch (Throwable error) {
                    BPUtils.reportError(error);
                    BPUtils.showUnknownError(activity);
                    return;
                }
            case 5:
                MediaDialogs.downloadAlbumArt((Album) object, activity);
                return;
            case 6:
                ActivityLauncher.launchAlbumArtSettings(activity, (Album) object);
                return;
            case 7:
                Artist artist = (Artist) object;
                LibraryQueries.enqueueMediaItem(activity, artist);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_Queued, artist.title), Style.INFO).show();
                return;
            case 8:
                Artist artist2 = (Artist) object;
                // Now Playing is opened before the artist starts playing, the same order as the
                // playlist play action (12).
                BPUtils.openNowPlayingIfNeeded(activity);
                LibraryQueries.playMediaItem(activity, artist2);
                return;
            case 9:
                Artist artist3 = (Artist) object;
                // The track list is fetched before the null check. Tracks are added under the
                // artist's title only when the artist is non-null; otherwise the branch just
                // returns.
                ArrayList<Track> itemTracksSmart = LibraryQueries.getItemTracksSmart(artist3, activity, true);
                if (artist3 != null) {
                    LibraryQueries.addTracksWithLabel(itemTracksSmart, activity, artist3.title);
                    return;
                }
                return;
            case 10:
                ActivityLauncher.pickArtistImage(activity, (Artist) object);
                return;
            case 11:
                MediaDialogs.showAddToPlaylistDialog(activity, (Track) object);
                return;
            case 12:
                MediaItem2 playlist = (Playlist) object;
                BPUtils.openNowPlayingIfNeeded(activity);
                LibraryQueries.playPlaylist(activity, playlist.id);
                return;
            case 13:
                MediaItem2 playlist2 = (Playlist) object;
                LibraryQueries.enqueuePlaylist(activity, playlist2.id);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_Queued, playlist2.title), Style.INFO).show();
                return;
            case 14:
                MediaItem2 playlist3 = (Playlist) object;
                LibraryQueries.queuePlaylist(activity, playlist3.id);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_Queued, playlist3.title), Style.INFO).show();
                return;
            case 15:
                MediaDialogs.showDeletePlaylistDialog((Playlist) object, activity, null);
                return;
            case 16:
                MediaDialogs.showRenamePlaylistDialog((Playlist) object, activity);
                return;
            case 17:
                // The playlist's songs are loaded by playlist id and offered as the selection for
                // adding to a playlist.
                MediaDialogs.showSelectPlaylistDialog(LibraryQueries.getPlaylistSongs(activity, ((Playlist) object).id), activity, null);
                return;
            case 18:
                ActivityLauncher.exportPlaylist(activity, (Playlist) object);
                return;
            case 19:
                MediaItem2 playlist4 = (Playlist) object;
                // The playlist's songs are added under the playlist's own title, in the same way
                // the artist branch (9) uses the artist title.
                LibraryQueries.addTracksWithLabel(LibraryQueries.getPlaylistSongs(activity, playlist4.id), activity, playlist4.title);
                return;
            case 20:
                LibraryDatabase.pinToPlayNow(activity, (Playlist) object);
                return;
            case 21:
                LibraryDatabase.unpinFromPlayNow(activity, (Playlist) object);
                return;
            case 22:
                String folderPath = ((FolderItem) object).path;
                // canPlay is false when there is no activity or the folder path is null or empty;
                // in that case no tracks are queried.
                boolean canPlay = (activity == null || TextUtils.isEmpty(folderPath)) ? false : true;
                if (canPlay) {
                    // failed is the inverse of playTrackList's result. Example: a path such as
                    // /music/a whose tracks start playing gives true, so failed is false and Now
                    // Playing opens. An empty path sets failed to true and shows the alert
                    // instead.
                    failed = !LibraryHelper.playTrackList(activity, LibraryQueries.getTracksInFolder(activity, folderPath), false);
                } else if (!canPlay) {
                    failed = true;
                }
                if (failed) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, "Failed to Play folder", Style.ALERT).show();
                    return;
                }
                // Now Playing is opened only after playback has started successfully.
                BPUtils.openNowPlayingIfNeeded(activity);
                return;
            case 23:
                FolderItem folderItem = (FolderItem) object;
                // The third argument is true here and false in case 24. Both branches show the
                // queued message with the folder title on success and an alert on failure.
                if (LibraryQueries.playPath(folderItem.path, activity, true)) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, activity.getString(R.string.X_Queued, folderItem.title), Style.INFO).show();
                    return;
                }
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, "Failed to Queue folder", Style.ALERT).show();
                return;
            case 24:
                FolderItem folderItem2 = (FolderItem) object;
                if (LibraryQueries.playPath(folderItem2.path, activity, false)) {
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, activity.getString(R.string.X_Queued, folderItem2.title), Style.INFO).show();
                    return;
                }
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, "Failed to Queue folder", Style.ALERT).show();
                return;
            case 25:
                MediaDialogs.showSelectPlaylistDialog(LibraryQueries.getTracksInFolder(activity, ((FolderItem) object).path), activity, null);
                return;
            case 26:
                LibraryQueries.setDefaultMusicFolder(((FolderItem) object).path, activity);
                return;
            case 27:
                LibraryHelper.shareItem(activity, (FolderItem) object);
                return;
            case 28:
                // Deletion only asks for confirmation here. The positive button's listener
                // receives the folder and the activity, and this method deletes nothing itself.
                final FolderItem folderItem3 = (FolderItem) object;
                if (activity != null) {
                    // A null folder shows a not-found alert instead of the dialog. A null activity
                    // skips both and just returns.
                    if (folderItem3 == null) {
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity, R.string.Folder_not_found, Style.ALERT);
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setIcon(R.drawable.ic_action_note);
                    builder.setTitle(R.string.Delete_Folder_q);
                    builder.setMessage(R.string.folder_delete_confirm);
                    builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(folderItem3, activity, 13));
                    builder.setNegativeButton(android.R.string.no, new DialogButtonListener(6));
                    // Exceptions while creating, styling or showing the dialog are swallowed, so
                    // in that case the action does nothing visible.
                    try {
                        AlertDialog dialog = builder.create();
                        DialogUtils.applyStyle(dialog, activity);
                        dialog.show();
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            default:
                // Any action type outside 0 to 28 removes the folder from the blacklist.
                FolderItem folderItem4 = (FolderItem) object;
                BlacklistDatabase blacklistDatabase2 = BlacklistDatabase.getInstance(activity);
                // Path removal, the message, the theme refresh and the blacklisting dialog run
                // only when an instance is returned. The cache clear and result completion below
                // run either way.
                if (blacklistDatabase2 != null) {
                    blacklistDatabase2.removePath(folderItem4.path);
                    // Both the path entry in the blacklist store and the folder's blacklisted flag
                    // are cleared, which keeps the two records in step.
                    BlacklistDatabase.setFolderBlacklisted(activity, folderItem4.path, false);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, activity.getString(R.string.Blacklisting_X_removed, folderItem4.title), Style.QUICKREMOVE).show();
                    Prefs.refreshTheme(activity);
                    MediaDialogs.showEnableBlacklistingDialog(activity);
                }
                LibraryHelper.clearLibraryCache();
                ActivityLauncher.completeResult(activity);
                return;
        }
    }

    /**
     * Returns the string resource ID used as this action's menu label. Each case must describe the
     * onItemAction branch with the same number, and the default label belongs to the default
     * blacklist-removal branch.
     */
    @Override
    public final int getItemCount() {
        switch (this.actionType) {
            case 0:
                return R.string.Album_Cover_auto_download;
            case 1:
                return R.string.Queue;
            case 2:
                return R.string.Album_Cover_manually_set;
            case 3:
                return R.string.add_to_blacklist;
            case 4:
                return R.string.add_to_blacklist;
            case 5:
                return R.string.Album_Cover_auto_download;
            case 6:
                return R.string.Album_Cover_manually_set;
            case 7:
                return R.string.Play_Next;
            case 8:
                return R.string.Play;
            case 9:
                return R.string.Add_tracks_to_favorites;
            case 10:
                return R.string.Artist_image_manually_set;
            case 11:
                return R.string.Add_to_Playlist;
            case 12:
                return R.string.Play;
            case 13:
                return R.string.Play_Next;
            case 14:
                return R.string.Queue;
            case 15:
                return R.string.Delete;
            case 16:
                return R.string.Rename;
            case 17:
                return R.string.Add_tracks_to_playlist;
            case 18:
                return R.string.export;
            case 19:
                return R.string.Add_tracks_to_favorites;
            case 20:
                return R.string.pin_to_play_now;
            case 21:
                return R.string.unpin_to_play_now;
            case 22:
                return R.string.Play;
            case 23:
                return R.string.Play_Next;
            case 24:
                return R.string.Queue;
            case 25:
                return R.string.Add_to_Playlist;
            case 26:
                return R.string.set_as_default_folder;
            case 27:
                return R.string.Share;
            case 28:
                return R.string.Delete;
            default:
                return R.string.remove_from_blacklist;
        }
    }
}
