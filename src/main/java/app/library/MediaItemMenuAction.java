/*
 * Maps an integer action type to a context-menu action on a track, album or artist, and supplies
 * that action's label. onItemAction switches on actionType, casts the object and delegates to
 * playback, library, dialog, blacklist or activity-launch helpers. Several branches act
 * differently when the custom library is enabled: they resolve the item again in that database,
 * and some query its tables directly through its SQLiteOpenHelper. getItemCount returns the
 * matching label resource from a parallel switch, so the case numbers in both methods must stay
 * aligned. Values outside 0 to 28 take the default album-artist branch.
 */
package app.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.data.BlacklistDatabase;
import app.data.LibraryDatabase;
import app.task.Utils;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import app.media.Album;
import app.media.AlbumItem;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.MediaItem2;
import app.media.Track;

public final class MediaItemMenuAction implements ItemActionCallback {
    /**
     * Chosen once at construction. It selects both the branch that onItemAction runs and the label
     * that getItemCount returns.
     */
    public final int actionType;

    public MediaItemMenuAction(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Every branch casts object to the type its action needs and returns when done. Passing the
     * wrong type throws ClassCastException at the cast.
     */
    @Override
    public final void onItemAction(FragmentActivity activity, Object object) {
        switch (this.actionType) {
            case 0:
                Track track = (Track) object;
                // With the custom library enabled, the track is looked up again by file path and
                // that record is used. If nothing matches, a generic error is shown and no
                // ringtone is set.
                if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                    Track libraryTrack = LibraryHelper.findTrackByPath(activity, track.path);
                    if (libraryTrack == null) {
                        BPUtils.showUnknownError(activity);
                        return;
                    }
                    LibraryHelper.setAsRingtone(activity, libraryTrack);
                    Crouton.cancelAllCroutons();
                    // The message uses the title of the track that was passed in, not the title of
                    // the looked-up record.
                    Crouton.makeText(activity, activity.getString(R.string.X_set_as_ringtone, track.title), Style.INFO).show();
                    return;
                }
                LibraryHelper.setAsRingtone(activity, track);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_set_as_ringtone, track.title), Style.INFO).show();
                return;
            case 1:
                Track track2 = (Track) object;
                if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                    MediaItem2 mediaItem2 = LibraryHelper.findTrackByPath(activity, track2.path);
                    if (mediaItem2 == null) {
                        BPUtils.showUnknownError(activity);
                        return;
                    }
                    // Only the looked-up record's id is passed on, not the id of the track that
                    // was passed in.
                    LibraryHelper.setAsNotification(mediaItem2.id, activity);
                    Crouton.cancelAllCroutons();
                    Crouton.makeText(activity, Utils.appendTwoStrings(new StringBuilder(), track2.title, " set as Notification"), Style.INFO).show();
                    return;
                }
                LibraryHelper.setAsNotification(track2.id, activity);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, Utils.appendTwoStrings(new StringBuilder(), track2.title, " set as Notification"), Style.INFO).show();
                return;
            case 2:
                LibraryQueries.removeFromFavorites(activity, (Track) object);
                return;
            case 3:
                LibraryQueries.addTrackToFavorites(activity, (Track) object);
                return;
            case 4:
                Track track3 = (Track) object;
                PlaybackController playbackController = PlaybackController.instance;
                // Clearing the queue before enqueueing leaves this track alone in the queue. Now
                // Playing opens before playback starts.
                playbackController.clearQueue();
                playbackController.enqueue(track3);
                BPUtils.openNowPlayingIfNeeded(activity);
                playbackController.startPlayback();
                return;
            case 5:
                MediaDialogs.showTrackTagInfo(activity, (Track) object);
                return;
            case 6:
                Album album = (Album) object;
                LibraryQueries.playAlbum2(activity, album);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_Queued, album.title), Style.INFO).show();
                return;
            case 7:
                Album album2 = (Album) object;
                BPUtils.openNowPlayingIfNeeded(activity);
                LibraryQueries.playAlbum(activity, album2);
                return;
            case 8:
                Album album3 = (Album) object;
                // The tracks are fetched before the null check. They are added under the album
                // title only when the album is non-null.
                ArrayList<Track> itemTracksSmart = LibraryQueries.getTracksForItem(album3, activity);
                if (album3 != null) {
                    LibraryQueries.addTracksWithLabel(itemTracksSmart, activity, album3.title);
                    return;
                }
                return;
            case 9:
                Album album4 = (Album) object;
                LibraryQueries.queueAlbum(activity, album4);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_Queued, album4.title), Style.INFO).show();
                return;
            case 10:
                Track track4 = (Track) object;
                BPUtils.openNowPlayingIfNeeded(activity);
                LibraryHelper.playTrack(activity, track4);
                return;
            case 11:
                MediaDialogs.showSelectPlaylistDialog(LibraryQueries.getTracksForItem((Album) object, activity), activity, null);
                return;
            case 12:
                Album album5 = (Album) object;
                if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                    // The artist is looked up by the album's artist name, with true as the third
                    // argument. If a match is found, its page is shown and the album-artist
                    // fallback is skipped.
                    ArtistItem artistByName = LibraryQueries.getArtistByName(activity, album5.artist, true);
                    if (artistByName != null) {
                        ActivityLauncher.showArtist(activity, artistByName);
                        return;
                    } else {
                        // Fall back to the album artist entry of the custom library.
                        String artistName = album5.artist;
                        AlbumItem albumArtist = null;
                        try {
                            SQLiteOpenHelper artistHelper = LibraryDatabase.getDatabaseHelper(activity);
                            if (artistHelper != null) {
                                // Queries albumartists_info for rows whose album_artist equals the
                                // album's artist name, sorted by album_artist_key. The columns are
                                // read by position: id, name, track count, album count.
                                Cursor artistCursor = artistHelper.getReadableDatabase().query("albumartists_info", new String[]{"id", "album_artist", "number_of_tracks", "number_of_albums"}, "album_artist = ?", new String[]{artistName}, null, null, "album_artist_key");
                                if (artistCursor != null) {
                                    // An empty result closes the cursor at once and leaves
                                    // albumArtist null.
                                    if (artistCursor.getCount() == 0) {
                                        artistCursor.close();
                                    } else {
                                        AlbumItem lastRow = null;
                                        // Each matching row overwrites lastRow, so the last row in
                                        // album_artist_key order is kept. Example: if two rows
                                        // share the name, the one that sorts second is shown.
                                        while (artistCursor.moveToNext()) {
                                            int artistId = artistCursor.getInt(0);
                                            String albumArtistName = artistCursor.getString(1);
                                            int trackCount = artistCursor.getInt(2);
                                            int albumCount = artistCursor.getInt(3);
                                            lastRow = new AlbumItem(artistId, trackCount, albumCount, albumArtistName);
                                        }
                                        artistCursor.close();
                                        albumArtist = lastRow;
                                    }
                                }
                            }
                        } catch (SQLiteException e) {
                            // The library database could not be read; show no album artist.
                        } catch (SecurityException e) {
                        } catch (Throwable error) {
                            BPUtils.reportError(error);
                        }
                        // Reached after a match, after an empty result and after any caught error,
                        // so showArtist can receive null.
                        ActivityLauncher.showArtist(activity, albumArtist);
                        return;
                    }
                }
                // Without the custom library the artist is opened by name alone.
                ActivityLauncher.showArtistByName(album5.artist, activity);
                return;
            case 13:
                MediaDialogs.showMediaInfoFragment(activity, (Album) object);
                return;
            case 14:
                MediaDialogs.showDeleteDialog(activity, (Album) object);
                return;
            case 15:
                LibraryHelper.shareItem(activity, (Album) object);
                return;
            case 16:
                LibraryDatabase.pinToPlayNow(activity, (Album) object);
                return;
            case 17:
                LibraryDatabase.unpinFromPlayNow(activity, (Album) object);
                return;
            case 18:
                Artist artist = (Artist) object;
                LibraryQueries.playItem(activity, artist);
                Crouton.cancelAllCroutons();
                Crouton.makeText(activity, activity.getString(R.string.X_Queued, artist.title), Style.INFO).show();
                return;
            case 19:
                MediaDialogs.showSelectPlaylistDialog(LibraryQueries.getItemTracksSmart((Artist) object, activity, true), activity, null);
                return;
            case 20:
                Track track5 = (Track) object;
                PlaybackController playbackController2 = PlaybackController.instance;
                // The track goes through enqueueNext rather than enqueue, and the queue change is
                // announced before the message is shown.
                playbackController2.enqueueNext(track5);
                playbackController2.notifyQueueChanged();
                Crouton.cancelAllCroutons();
                // The message joins the Next_Track string and the title with a single space.
                Crouton.makeText(activity, activity.getString(R.string.Next_Track) + " " + track5.title, Style.INFO).show();
                return;
            case 21:
                MediaDialogs.showMediaInfoFragment(activity, (Artist) object);
                return;
            case 22:
                Artist artist2 = (Artist) object;
                try {
                    // Only ArtistItem instances are blacklisted. Any other Artist returns without
                    // feedback, and errors are reported and shown as a generic error.
                    if (artist2 instanceof ArtistItem) {
                        BlacklistDatabase.getInstance(activity).blacklistArtist(activity, (ArtistItem) artist2);
                        return;
                    }
                    return;
                } catch (Throwable error) {
                    BPUtils.reportError(error);
                    BPUtils.showUnknownError(activity);
                    return;
                }
            case 23:
                LibraryHelper.shareItem(activity, (Artist) object);
                return;
            case 24:
                LibraryDatabase.unpinFromPlayNow(activity, (Artist) object);
                return;
            case 25:
                LibraryDatabase.pinToPlayNow(activity, (Artist) object);
                return;
            case 26:
                MediaDialogs.showDeleteDialog(activity, (Artist) object);
                return;
            case 27:
                // Opens the album by the track's albumId; the next case opens the artist by the
                // track's artist name.
                ActivityLauncher.showAlbum(((Track) object).albumId, activity);
                return;
            case 28:
                ActivityLauncher.showArtistByName(((Track) object).artist, activity);
                return;
            default:
                // Any action type outside 0 to 28 opens the track's album artist, which needs the
                // custom library.
                Track track6 = (Track) object;
                Cursor cursor = null;
                AlbumItem albumItem = null;
                if (LibraryDatabase.isCustomLibraryEnabled(activity)) {
                    // A null track or activity skips the lookup, and the artist page then opens
                    // with a null item.
                    if (track6 != null && activity != null) {
                        // Look up the album artist of this track in the custom library.
                        try {
                            SQLiteOpenHelper helper = LibraryDatabase.getDatabaseHelper(activity);
                            // Without a helper, the artist page is opened with null straight away.
                            if (helper == null) {
                                ActivityLauncher.showArtist(activity, albumItem);
                                return;
                            }
                            // Reads album_artist_id from the audio row whose id equals the track's
                            // id; for id 42 the where argument is the string 42. Only the first
                            // row is used.
                            cursor = helper.getReadableDatabase().query("audio", new String[]{"album_artist_id"}, "id = ?", new String[]{String.valueOf(track6.id)}, null, null, "album_artist_key");
                            if (cursor != null) {
                                if (cursor.getCount() != 0) {
                                    cursor.moveToFirst();
                                    // The id is resolved to an album artist item. An empty result
                                    // leaves albumItem null.
                                    albumItem = LibraryDatabase.getAlbumArtistById(cursor.getInt(0), activity);
                                }
                            }
                        } catch (SQLiteException e) {
                            // The library database could not be read; show no album artist.
                        } catch (SecurityException e2) {
                        } catch (Throwable error) {
                            BPUtils.reportError(error);
                        } finally {
                            // Closes the cursor whether the lookup succeeded or threw; it is still
                            // null if the query itself was never reached.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // Reached after a successful lookup and after every caught error, so the page
                    // may open with null.
                    ActivityLauncher.showArtist(activity, albumItem);
                    return;
                }
                // Without the custom library this action only shows a long toast and opens
                // nothing.
                BPUtils.showToast(activity, "Switch to 'BlackPlayer Custom Library' in Metadata Settings to enable this feature.", Toast.LENGTH_LONG);
                return;
        }
    }

    /**
     * Returns the string resource ID used as this action's menu label. Each case must match the
     * onItemAction branch with the same number; the default label goes with the album-artist
     * branch.
     */
    @Override
    public final int getItemCount() {
        switch (this.actionType) {
            case 0:
                return R.string.Use_as_Ringtone;
            case 1:
                return R.string.Use_as_Notification;
            case 2:
                return R.string.Remove_From_Favorites;
            case 3:
                return R.string.Add_To_Favorites;
            case 4:
                return R.string.Play_single_track;
            case 5:
                return R.string.view_tag;
            case 6:
                return R.string.Play_Next;
            case 7:
                return R.string.Play;
            case 8:
                return R.string.Add_tracks_to_favorites;
            case 9:
                return R.string.Queue;
            case 10:
                return R.string.Play;
            case 11:
                return R.string.Add_to_Playlist;
            case 12:
                return R.string.Artist;
            case 13:
                return R.string.Edit;
            case 14:
                return R.string.Delete;
            case 15:
                return R.string.Share;
            case 16:
                return R.string.pin_to_play_now;
            case 17:
                return R.string.unpin_to_play_now;
            case 18:
                return R.string.Queue;
            case 19:
                return R.string.Add_to_Playlist;
            case 20:
                return R.string.Play_Next;
            case 21:
                return R.string.Edit;
            case 22:
                return R.string.add_to_blacklist;
            case 23:
                return R.string.Share;
            case 24:
                return R.string.unpin_to_play_now;
            case 25:
                return R.string.pin_to_play_now;
            case 26:
                return R.string.Delete;
            case 27:
                return R.string.Album;
            case 28:
                return R.string.Artist;
            default:
                return R.string.AlbumArtist;
        }
    }
}
