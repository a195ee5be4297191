package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.data.LibraryDatabase;
import app.media.Album;
import app.media.AlbumItem;
import app.media.ArtistItem;
import app.media.GenreItem;
import app.media.MediaItem;
import app.media.Playlist;
import app.media.Track;
import app.sort.SortOption;
import app.task.Utils;
import app.ui4.TagEditorFragment;

public abstract class LibraryQueries
{
    public static SharedPreferences bassBoostPrefs, defaultPrefs;

    public static final String[] ID_PROJECTION = { "_id" };
    public static final String[] ID_DATA_PROJECTION = { "_id", "_data" };

    public static final GroupKey groupOneOrder = new GroupKey(1);
    public static final ActivityHolder groupPOneOrder = new ActivityHolder(1);

    public static final ColumnSelector ARTIST_GROUPER = new ColumnSelector(0);
    public static final ColumnSelector SORT_MODE_1 = new ColumnSelector(1);
    public static final ColumnSelector ARTWORK_CACHE_SMALL = new ColumnSelector(6);
    public static final ColumnSelector ALBUM_GROUPER = new ColumnSelector(9);
    public static final ColumnSelector dateGroupKey = new ColumnSelector(14);
    public static final ColumnSelector ruleSixteen = new ColumnSelector(16);
    public static final ColumnSelector fieldTwentyThree = new ColumnSelector(23);

    public static final GroupKey PLAYLIST_ORDER_MAP = new GroupKey(8);
    public static final GroupKey trackGroupKey = new GroupKey(10);
    public static final GroupKey durationSorter = new GroupKey(12);
    public static final GroupKey GROUP_MODE_23 = new GroupKey(23);
    public static final GroupKey ID_CACHE_25 = new GroupKey(25);
    public static final GroupKey composerSorter = new GroupKey(26);
    public static final GroupKey albumArtistSorter = new GroupKey(27);
    public static final GroupKey GROUP_MODE_28 = new GroupKey(28);

    public static final DefaultKey DEFAULT_FILTER = new DefaultKey(0);

    public static final String[] genreProjection = { "_id", "name" };

    public static final String[] PLAYLIST_PROJECTION = { "_id", "name", "_data" };

    // Guards reading and creating the favorites playlist
    private static final Object lock = new Object();

    public static final SortOption SORT_TITLE_ZA = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption ARTIST_SORT_ALBUM_COUNT = new SortOption(R.string.sort_albums, "number_of_albums DESC");
    public static final SortOption ARTIST_SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "number_of_tracks DESC");
    public static final SortOption SORT_MOST_PLAYED_MONTH = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC");
    public static final SortOption SORT_FILE_PATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC");
    public static final SortOption ALBUM_SORT_TITLE_ZA = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption ALBUM_SORT_YEAR_DESC = new SortOption(R.string.sort_year_descending, "minyear DESC, album_key");
    public static final SortOption ALBUM_SORT_MOST_PLAYED = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_key");
    public static final SortOption ALBUM_SORT_MOST_PLAYED_MONTH = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption ALBUM_SORT_ARTIST_ASC = new SortOption(R.string.sort_artist_asc, "album_artist_key ASC, album_key");
    public static final SortOption ALBUM_SORT_ARTIST_DESC = new SortOption(R.string.sort_artist_desc, "album_artist_key DESC, album_key");
    public static final SortOption ALBUM_SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key");
    public static final SortOption ALBUM_SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");
    public static final SortOption ARTIST_SORT_TITLE_ZA = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
    public static final SortOption ARTIST_SORT_MOST_PLAYED_MONTH = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");
    public static final SortOption SORT_ALBUM_ARTIST_AZ = new SortOption(R.string.sort_Title_AZ, "album_artist_key ASC");
    public static final SortOption SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc, "date_added DESC");

    /**
     * Returns the favorites playlists either from the MediaStore by name or from the library
     * database, depending on whether the database is enabled; null on a null context, a failed
     * query or any exception.
     */
    public static ArrayList getFavoritePlaylists(Context context) {
        try {
            if (context != null) {
                if (!LibraryDatabase.isEnabled(context)) {
                    String[] fav_listName = { "BlackPlayer Favorites" };
                    Cursor cursor = safeQuery(context, MediaStore.Audio.Playlists.getContentUri("external"), PLAYLIST_PROJECTION, "name =?", fav_listName, null);
                    if (cursor != null) {
                        ArrayList<Playlist> list = new ArrayList<>(cursor.getCount());
                        cursor.moveToFirst();
                        // The loop is bounded by getCount rather than moveToNext, so it relies on
                        // moveToFirst having positioned the cursor on the first row.
                        for (int a = 0; a < cursor.getCount(); a++) {
                            long id = cursor.getInt(0);
                            list.add(new Playlist(cursor.getString(1), cursor.getString(2), id));
                            cursor.moveToNext();
                        }
                        cursor.close();
                        return list;
                    }
                } else {
                    Playlist queue = LibraryDatabase.getFavoritesPlaylist(context);
                    if (queue != null) {
                        ArrayList<Playlist> list = new ArrayList<>(1);
                        list.add(queue);
                        return list;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static void playAlbum2(FragmentActivity activity, Album album) {
        if (activity != null && album != null) {
            List items = album.items;
            if (items != null && !items.isEmpty()) {
                String name = album.name;
                if (name != null) {
                    String selection = LibraryHelper.buildSelection(activity, "album =?");
                    String sortOrder = getSortOrder(activity, "Album", "track");
                    Cursor cur = safeQuery(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, selection, new String[]{name}, sortOrder);
                    if (cur != null) {
                        if (cur.getCount() == 0) {
                            cur.close();
                        } else {
                            ArrayList<Track> result = new ArrayList<>(cur.getCount());
                            PlaybackController controller = PlaybackController.instance;
                            while (cur.moveToNext()) {
                                Track track = LibraryHelper.getTrackById(activity, cur.getInt(0));
                                if (track != null) result.add(track);
                            }
                            // Added in reverse order
                            for (int index = result.size() - 1; index >= 0; index--) controller.addNext(result.get(index));
                            cur.close();
                        }
                    }
                }
            } else if (LibraryDatabase.isEnabled(activity)) {
                LibraryHelper.enqueueTracks(activity, LibraryDatabase.getAlbumTracks(activity, album.id));
            } else {
                String selection = LibraryHelper.buildSelection(activity, "album_id == " + album.id);
                String sortOrder = getSortOrder(activity, "Album", "track");
                Cursor cur = safeQuery(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, selection, null, sortOrder);
                if (cur != null) {
                    if (cur.getCount() == 0) {
                        cur.close();
                    } else {
                        ArrayList<Track> result = new ArrayList<>(cur.getCount());
                        PlaybackController controller = PlaybackController.instance;
                        while (cur.moveToNext()) {
                            Track track = LibraryHelper.getTrackById(activity, cur.getInt(0));
                            if (track != null) result.add(track);
                        }
                        // Added in reverse order
                        for (int index = result.size() - 1; index >= 0; index--) controller.addNext(result.get(index));
                        cur.close();
                    }
                }
            }
            // Runs for every branch, including when the query returned nothing, so the queue is
            // refreshed and committed even if no track was added.
            PlaybackController controller = PlaybackController.instance;
            controller.refreshQueue();
            controller.commitQueue(true);
        }
    }

    /**
     * When exporting to M3U fails, the selection text is appended to the playlist file through the
     * document API, which is used only when the plain file is not writable.
     */
    public static void writePlaylistFile(Context context, String selection, Playlist playlist) {
        if (playlist != null && selection != null && !exportPlaylistToM3u(context, playlist, true)) {
            File file = new File(playlist.path);
            if (!file.canWrite()) {
                DocumentFile document_file = TagEditorFragment.findDocumentFile(context, file, false);
                if (document_file != null && document_file.canWrite()) {
                    try {
                        // Appends to the existing playlist file
                        OutputStream os = context.getContentResolver().openOutputStream(document_file.getUri(), "wa");
                        if (os != null) {
                            os.write(selection.getBytes());
                            os.close();
                            return;
                        }
                    } catch (Throwable t) {
                        BPUtils.logException(t);
                    }
                }
            }
        }
    }

    public static ArrayList getQueueSongs(Context context) {
        if (context == null) return null;
        try {
            // Holding the lock across the lookup and the create keeps two callers from each seeing
            // no favorites and both creating a playlist.
            synchronized (lock) {
                ArrayList<Playlist> favPlaylists = getFavoritePlaylists(context);
                // With no favorites playlist yet, one is created and an empty list returned rather
                // than querying the new playlist.
                if (favPlaylists == null || favPlaylists.isEmpty()) {
                    createPlaylist(context, "BlackPlayer Favorites", null, null);
                    return new ArrayList<Track>(0);
                } else if (favPlaylists.size() > 1) {
                    favPlaylists.toString();
                    // Merge favorite playlists
                    Playlist merged = mergePlaylists(context, favPlaylists);
                    return merged == null ? null : getPlaylistSongs(context, merged.id);
                } else return getPlaylistSongs(context, favPlaylists.get(0).id);
            }
        } catch (Throwable t) {
            BPUtils.logException(t);
        }
        return null;
    }

    public static void playMediaItem(FragmentActivity activity, MediaItem item) {
        if (activity != null) {
            if (item == null) {
                if (BPUtils.canShowMessages()) BPUtils.showToast(activity, R.string.Artist_not_found);
            } else {
                if (item instanceof ArtistItem) {
                    playArtist(activity, item.id);
                } else if (item instanceof AlbumItem) {
                    LibraryHelper.playTrackList(activity, LibraryDatabase.getAlbumSongs(activity, item.id), false);
                } else if (item instanceof GenreItem) {
                    LibraryHelper.playTrackList(activity, LibraryDatabase.getGenreTracks(activity, item.id), false);
                }
            }
        }
    }

    /**
     * Returns how many playlists were backed up, counting the favorites playlist as well; a
     * failure on one playlist is skipped so the rest are still attempted.
     */
    public static int countValidPlaylists(Context context) {
        int i = 0;
        final String save_path = BPUtils.getSavePath();
        ArrayList<Playlist> playlists = getPlaylists(context);
        if (BPUtils.isEmpty(playlists)) {
            return i;
        }
        for (Playlist playlist : playlists) {
            try {
                if (backupPlaylist(context, save_path, playlist)) i++;
            } catch (Throwable t) {
            }
        }
        try {
            Playlist fav_clone = getFavoritesPlaylist(context);
            if (fav_clone != null && backupPlaylist(context, save_path, fav_clone)) i++;
        } catch (Throwable t) {
        }
        return i;
    }

    public static Playlist getFavoritesPlaylist2(Context context) { return context == null ? null : getFavoritesPlaylist(context); }

    /**
     * An id of -1 means no artist; a toast is shown only when messages are allowed, and the method
     * returns false in both cases.
     */
    public static boolean playArtist(Context context, long artistId) {
        if (context != null) {
            if (artistId == -1L) {
                if (BPUtils.canShowMessages()) {
                    BPUtils.showToast(context, R.string.Artist_not_found);
                    return false;
                }
            } else {
                if (LibraryDatabase.isEnabled(context)) {
                    return LibraryHelper.playTrackList(context, LibraryDatabase.getArtistTracks(context, artistId), false);
                }
                String selection = LibraryHelper.buildSelection(context, "artist_id == " + artistId);
                String sortOrder = getSortOrder(context, "Artist", "album,track");
                Cursor cur = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_DATA_PROJECTION, selection, null, sortOrder);
                if (cur != null) {
                    if (cur.getCount() == 0) {
                        cur.close();
                        return false;
                    }
                    PlaybackController controller = PlaybackController.instance;
                    // The queue is replaced, not extended, and playback starts from the first
                    // added track.
                    controller.clearQueue();
                    controller.setQueuePosition(0);
                    while (cur.moveToNext()) {
                        Track track = LibraryHelper.getTrackById(context, cur.getInt(0));
                        if (track != null) {
                            PlaybackController.instance.addTrack(track);
                            continue;
                        }
                        // Unknown track: queue it by its file path and id
                        PlaybackController.instance.addTrackPath(cur.getString(1), cur.getLong(0));
                    }
                    cur.close();
                    return PlaybackController.instance.startPlayback();
                }
            }
        }
        return false;
    }

    /**
     * Loads the default preferences once; later calls return true without a context once the field
     * is set.
     */
    public static boolean initDefaultPreferences(Context context) { if (context != null || defaultPrefs != null) { if (defaultPrefs != null) return true; defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context); return true; } return false; }

    /**
     * Returns the display name column for the uri, or null when the query, column or first row is
     * missing, since every error is swallowed.
     */
    public static String getDisplayName(Activity activity, Uri uri) {
        if (activity != null && uri != null) {
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(uri, null, null, null, null);
                int index = cursor.getColumnIndex("_display_name");
                cursor.moveToFirst();
                return cursor.getString(index);
            } catch (Throwable t) {
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }

    public static void enqueueMediaItem(FragmentActivity activity, MediaItem item) {
        if (activity != null) {
            if (item == null) {
                if (BPUtils.canShowMessages()) BPUtils.showToast(activity, R.string.Artist_not_found);
            } else {
                if (item instanceof ArtistItem) {
                    enqueueArtist(activity, item.id, true);
                } else if (item instanceof AlbumItem) {
                    LibraryHelper.enqueueTracks(activity, LibraryDatabase.getAlbumSongs(activity, item.id));
                } else if (item instanceof GenreItem) {
                    LibraryHelper.enqueueTracks(activity, LibraryDatabase.getGenreTracks(activity, item.id));
                }
            }
        }
    }

    /**
     * Same one-time load as initDefaultPreferences, kept in a separate field; with no context and
     * nothing loaded it returns false.
     */
    public static boolean initPreferences(Context context) { if (context == null && bassBoostPrefs == null) return false; if (bassBoostPrefs != null) return true; if (context == null) return false; bassBoostPrefs = PreferenceManager.getDefaultSharedPreferences(context); return true; }

    public static Track getSavedQueueTrack(Context context) {
        Track last_track = null;
        int currentTrackID;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String savedQueue = prefs.getString("saved_queue", null);
            if (savedQueue != null) {
                // The saved queue is a semicolon-separated list of numeric track ids, e.g.
                // "12;40;7" with stored position 2 selects id 40.
                String[] ids = savedQueue.split(String.valueOf(';'));
                // The stored position is one-based, so subtracting one gives the array index; a
                // stored 0 becomes -1 and lands in the IndexOutOfBoundsException handler, which
                // treats it as no saved track.
                int position = prefs.getInt("queue_position", 0) - 1;
                // Only a position strictly beyond the array length falls back to the first id; a
                // position equal to the length still indexes past the end and is caught below,
                // yielding -1.
                if (position > ids.length) {
                    currentTrackID = Integer.parseInt(ids[0]);
                } else {
                    currentTrackID = Integer.parseInt(ids[position]);
                }
            } else {
                currentTrackID = -1;
            }
        } catch (IndexOutOfBoundsException e) {
            currentTrackID = -1;
        } catch (Throwable t) {
            BPUtils.logException(t);
            currentTrackID = -1;
        }
        // The database path reads columns by index from AUDIO_COLUMNS, so the Track constructor
        // arguments depend on that column order.
        if (currentTrackID != -1) {
            if (LibraryDatabase.isEnabled(context)) {
                if (currentTrackID != -1) {
                    Cursor cur = null;
                    try {
                        SQLiteOpenHelper dbHelper = LibraryDatabase.getHelper(context);
                        // Returning here skips the MediaStore fallback, so a missing helper yields
                        // null even though an id was found.
                        if (dbHelper == null) return last_track;
                        cur = dbHelper.getReadableDatabase().query("audio", LibraryDatabase.AUDIO_COLUMNS, "id == " + currentTrackID, null, null, null, null);
                        if (cur != null && cur.getCount() != 0) {
                            cur.moveToFirst();
                            last_track = new Track(cur.getLong(3), cur.getString(2), cur.getString(0), cur.getString(1), cur.getInt(7), cur.getString(5), cur.getLong(4), cur.getInt(6));
                        }
                    } catch (SQLiteException ex) {
                    } catch (SecurityException ex) {
                    } catch (Throwable t) {
                        BPUtils.logException(t);
                    } finally {
                        if (cur != null) cur.close();
                    }
                }
            } else {
                String selection = Utils.concatIntString(currentTrackID, "_id = ");
                String[] cols = { "title", "artist", "_data", "_id", "album_id", "album", "track", "duration" };
                Cursor cur = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, null, null);
                // If several rows matched, the last one wins; normally the _id selection matches
                // at most one.
                while (cur != null && cur.moveToNext()) {
                    last_track = new Track();
                    last_track.title = cur.getString(0);
                    last_track.artist = cur.getString(1);
                    last_track.path = cur.getString(2);
                    last_track.id = cur.getInt(3);
                    last_track.albumId = cur.getInt(4);
                    last_track.album = cur.getString(5);
                    last_track.trackNumber = cur.getInt(6);
                    last_track.duration = cur.getInt(7);
                }
                if (cur != null) cur.close();
            }
        }
        return last_track;
    }

    /**
     * Ids 0 and -1 are treated as no playlist and enqueue nothing.
     */
    public static void playPlaylist(Context context, long playlist_id) { if (playlist_id != 0 && playlist_id != -1 && context != null) LibraryHelper.enqueueTracks(context, getPlaylistSongs(context, playlist_id)); }

    /**
     * Defaults to false when the preference has never been set.
     */
    public static boolean isPlaylistCommitEnabled(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playlist_commit3", false); }

}
