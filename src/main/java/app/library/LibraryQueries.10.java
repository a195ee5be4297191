package app.library;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import app.data.LibraryDatabase;
import app.media.Album;
import app.media.AlbumArtist;
import app.media.Artist;
import model.BaseArtist;
import app.media.Composer;
import app.media.Genre;
import app.media.Playlist;
import app.media.QueueItem;
import app.media.Track;
import app.sort.SortOption;
import text.StringConcat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.exceptions.CannotWriteException;

// Query helpers for playlists, genres, artists, albums and folders.
public abstract class LibraryQueries {
    /**
     * Shared by all the static helpers; set up on demand through initPreferences.
     */
    public static SharedPreferences preferences;
    public static final String[] SONG_PROJECTION = {"_id", "_data"};
    public static final String[] ARTIST_PROJECTION = {"_id", "_data"};
    /**
     * The number is the mode passed to each lambda's constructor; one instance per mode is reused.
     */
    public static final SelectorLambda SELECTOR_MODE_10 = new SelectorLambda(10);
    public static final SelectorLambda SELECTOR_MODE_20 = new SelectorLambda(20);
    public static final SelectorLambda SELECTOR_MODE_0 = new SelectorLambda(0);
    public static final SelectorLambda SELECTOR_MODE_1 = new SelectorLambda(1);
    public static final SelectorLambda SELECTOR_MODE_6 = new SelectorLambda(6);
    public static final SelectorLambda SELECTOR_MODE_7 = new SelectorLambda(7);
    public static final SelectorLambda SELECTOR_MODE_8 = new SelectorLambda(8);
    public static final SelectorLambda SELECTOR_MODE_9 = new SelectorLambda(9);
    public static final SelectorLambda SELECTOR_MODE_11 = new SelectorLambda(11);
    public static final SelectorLambda SELECTOR_MODE_12 = new SelectorLambda(12);
    public static final SelectorLambda SELECTOR_MODE_13 = new SelectorLambda(13);
    public static final SelectorLambda SELECTOR_MODE_17 = new SelectorLambda(17);
    public static final SwitchLambda SWITCH_MODE_23 = new SwitchLambda(23);
    public static final SwitchLambda SWITCH_MODE_28 = new SwitchLambda(28);
    public static final ModeLambda MODE_LAMBDA_0 = new ModeLambda(0);
    /**
     * Each sort option pairs a label resource with the ORDER BY clause sent to the query.
     */
    public static final SortOption SORT_PLAY_ORDER = new SortOption(R.string.Standard, "play_order");
    public static final SortOption SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc,
            "date_added DESC");
    public static final SortOption SORT_DATE_ADDED_ASC = new SortOption(R.string.sort_date_added_asc,
            "date_added ASC");
    public static final SortOption SORT_YEAR_ASC = new SortOption(R.string.sort_year_ascending,
            "year ASC, album_key ASC, track");
    public static final SortOption SORT_YEAR_DESC = new SortOption(R.string.sort_year_descending,
            "year DESC, album_key ASC, track");
    public static final SortOption SORT_NUMBER_OF_ALBUMS = new SortOption(R.string.sort_albums,
            "number_of_albums DESC");
    public static final SortOption SORT_NUMBER_OF_TRACKS = new SortOption(R.string.sort_tracks,
            "number_of_tracks DESC");
    public static final SortOption SORT_FILEPATH_ASC = new SortOption(R.string.sort_filepath_ascending,
            "data ASC");
    public static final SortOption SORT_ALBUM_TITLE_DESC = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption SORT_ALBUM_YEAR_DESC = new SortOption(R.string.sort_year_descending,
            "minyear DESC, album_key");
    public static final SortOption SORT_ALBUM_PLAYED_THIS_MONTH = new SortOption(R.string.sort_most_played_this_month,
            "play_count_segment DESC, album_key");
    public static final SortOption SORT_ALBUM_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc,
            "date_added DESC, album_key");
    public static final SortOption SORT_ALBUM_TRACKS = new SortOption(R.string.sort_tracks,
            "numsongs DESC, album_key");
    public static final SortOption SORT_ARTIST_TITLE_DESC = new SortOption(R.string.sort_Title_ZA,
            "artist_key DESC");
    public static final SortOption SORT_ARTIST_ALBUMS = new SortOption(R.string.sort_albums,
            "number_of_albums DESC, artist_key");
    public static final SortOption SORT_ARTIST_TRACKS = new SortOption(R.string.sort_tracks,
            "number_of_tracks DESC, artist_key");
    public static final SortOption SORT_ARTIST_PLAYED_ALL_TIME = new SortOption(R.string.sort_most_played_all_time,
            "play_count_total DESC, artist_key");
    public static final SortOption SORT_ARTIST_PLAYED_THIS_MONTH = new SortOption(R.string.sort_most_played_this_month,
            "play_count_segment DESC, artist_key");
    public static final SortOption SORT_ALBUM_ARTIST_ASC = new SortOption(R.string.sort_Title_AZ,
            "album_artist_key ASC");

    public static void playAlbum(FragmentActivity activity, Album album) {
        if(activity == null || album == null) return;

        boolean changedQueue = false;

        // With no sub-albums, tracks are looked up by album id; with sub-albums, they are looked
        // up by album name through MediaStore.
        if(album.subAlbums==null || album.subAlbums.size()<=0) {
            addAlbumTracks(activity, album.id);

            List<Album> children = album.subAlbums;
            if(children != null) {
                for(Album child : children) {
                    if(child == null) continue;
                    addAlbumTracks(activity, child.id);
                }
            }
            changedQueue = true;
        } else {
            updateAlbumTracks(activity, album.name);
        }

        // onQueueChanged is only sent for the id-based branch; updateState always runs.
        if(changedQueue)
            PlaybackQueue.instance.onQueueChanged();

        PlaybackQueue.instance.updateState();
    }

    /**
     * @param name  path of the playlist file, or null
     * @param playlistName Playlist Name. Creates if not available
     * @param songs ArrayList of tracks
     * @return 1 on success, 4 on failure
     */
    public static int savePlaylist(Context context, String name, String playlistName, ArrayList songs) {
        // playlistName must not be null; it is dereferenced with no check.
        if (playlistName.startsWith("primary:")) {
            // Strips the 8-character "primary:" volume prefix, e.g. "primary:Music/mix" becomes
            // "Music/mix".
            playlistName = playlistName.substring(8, playlistName.length());
        }

        if (playlistName.equals("BlackPlayer Favorites")) {
            ArrayList songIds = getQueueSongs(context);

            Playlist p = getFavoritesPlaylist2(context);
            if (p == null) {
                // The favorites playlist is created with this name only when getFavoritesPlaylist2
                // finds none; otherwise tracks are appended to the existing one.
                if (!createPlaylist(context, playlistName, null, songs)) {
                    return 4;
                }
            } else {

                Track t;
                for(Object item : songs) {
                    t = (Track) item;
                    // Tracks already in the playlist are skipped
                    if(!songIds.contains(t)) {
                        addTrackToPlaylistEnd(context, p, t);
                    }
                }
            }

        } else if (!createPlaylist(context, playlistName, (name!=null&&name.endsWith(".m3uBackup")) ? null : name, songs)) {
            return 4;
        }

        return 1;
    }

    public static int countTracksInFolder(Context context, String folder) {
        Cursor cursor;
        int count = 0;

        try {
            folder = BPUtils.escapeQuotes(folder);

            // New database
            if (LibraryDatabase.useDatabase(context)) {
                String[] projection = new String[]{"count(*)"};

                // The trailing separator stops "/music" from also matching "/music2/..." in the
                // LIKE prefix. It is not added when SAF for the SD card is on.
                if(!Prefs.saf4SdCard(context) && !folder.endsWith(File.separator)) {
                    folder += File.separator;
                }

                SQLiteOpenHelper database = LibraryDatabase.getHelper(context);
                // With no database helper the count stays 0.
                if (database == null) {
                    return count;
                }

                // The folder goes into the LIKE pattern as-is after escapeQuotes, so a '%' or '_'
                // in a folder name also acts as a wildcard.
                String selection = "data LIKE ('"+folder+"%')";

                cursor = database.getReadableDatabase().query(
                            "audio", projection, selection, null, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
                if(cursor != null) {
                    cursor.close();
                }

                return count;
            }

            // External database
            String[] projection = new String[]{"count(*)"};
            if(BPUtils.sdkAtLeast29)
                projection = new String[]{};

            String selection = LibraryHelper.getBaseSelection(context);
            if(selection!=null)
                selection += " AND ";
            else
                selection = "";

            // The MediaStore branch always appends the separator, whatever the SAF setting, before
            // building the _data prefix match.
            if(!folder.endsWith(File.separator))
                folder += File.separator;

            selection += "_data LIKE ('"+folder+"%')";

            cursor = safeQuery(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                // From API 29 the projection is empty rather than count(*), so the number of
                // matching rows is the cursor's row count, not the first column.
                if(BPUtils.sdkAtLeast29)
                    count = cursor.getCount();
                else
                    count = cursor.getInt(0);
            }
            if(cursor != null) {
                cursor.close();
            }

            return count;
        } catch (SQLException e) {
            // Ignored
        } catch (Exception e) {
            BPUtils.reportError(e);
        }
        // Any exception gives 0, the same as an empty folder. SQLException is not reported.
        return 0;
    }

    public static void updateAlbumTracks(Context context, String albumName) {

        if(context == null || albumName == null) {
            return;
        }

        String selection = LibraryHelper.addBaseSelection(context, "album =?");

        Cursor cursor = safeQuery(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION, selection, new String[]{albumName}, getTrackSortOrder(context, "Album", "track"));
        while (cursor != null && cursor.moveToNext()) {
            long id = cursor.getLong(0);
            Track t = LibraryHelper.getTrackById(context, id);
            if (t != null) {
                PlaybackQueue.instance.addTrack(t);
            } else {
                // When no Track can be built for the id, the raw path and id are queued so the row
                // is not dropped.
                PlaybackQueue.instance.addTrackPath(cursor.getString(1),
                        cursor.getLong(0));
            }
        }

        if(cursor != null) {
            cursor.close();
        }
    }

    public static boolean isCrossfadeEnabled(Context context) {
        // Crossfade is off when the preferences cannot be initialised.
        if (!initPreferences(context))
            return false;

        return preferences.getBoolean("enable_crossfading", false);
    }

    public static ArrayList getTracksInFolder(Context context, String folder) {
        if (context == null || folder == null)
            return null;

        if(!Prefs.saf4SdCard(context)) {
            folder = BPUtils.escapeQuotes(folder);

            if (!folder.endsWith(File.separator))
                folder = StringConcat.concat(folder, File.separator);
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            String sortOrder = getTrackSortOrder(context, "Folder_Custom", "data");
            // With the library database, the prefix match is on "data"; the MediaStore branch uses
            // "_data".
            return LibraryDatabase.queryTracks(context, StringConcat.concat3("data LIKE ('", folder, "%')"), sortOrder, null, null);
        }

        try {
            String selection = LibraryHelper.getBaseSelection(context);

            if(selection!=null)
                selection += " AND ";
            else
                selection = "";

            selection += "_data LIKE ('" + folder + "%')";
            String[] projection = {"_id"};

            String sortOrder = "_data";

            Cursor cursor = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, null, sortOrder);

            if (cursor == null) {
                return null;
            }
            // An empty folder returns null, not an empty list, as does a null cursor or any
            // exception.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            // The list is sized to the row count, but rows whose Track lookup fails are left out,
            // so it may be shorter.
            ArrayList trackList = new ArrayList(cursor.getCount());
            do {
                long currentId = cursor.getLong(0);
                Track trackFromTrackId = LibraryHelper.getTrackById(context, currentId);
                if(trackFromTrackId!=null)
                    trackList.add(trackFromTrackId);

            } while (cursor.moveToNext());

            cursor.close();
            return trackList;
        } catch (Exception e) {
            BPUtils.reportError(e);
            return null;
        }

    }

    public static void addAlbumTracks(Context context, long albumId) {
        // -1 is the "no album" id and queues nothing.
        if(context == null || albumId == -1) {
            return;
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            // With the library database, tracks are queued as returned, without the path fallback
            // or the custom sort.
            ArrayList songs = LibraryDatabase.getAlbumTracks(context, albumId);
            if (songs != null) {
                for (Object t : songs) {
                    PlaybackQueue.instance.addTrack((Track) t);
                }
            }

            return;
        }

        final String selection = LibraryHelper.addBaseSelection(context, "album_id == " + albumId);
        String sortOrder = getTrackSortOrder(context, "Album", "track");
        Cursor cursor = safeQuery(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION, selection, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id is read as an int here but as a long for the path fallback.
                int id = cursor.getInt(0);
                Track t = LibraryHelper.getTrackById(context, id);
                if (t != null) {
                    PlaybackQueue.instance.addTrack(t);
                } else {
                    // Same fallback as in updateAlbumTracks: queue the path and id when
                    // getTrackById returns null.
                    PlaybackQueue.instance.addTrackPath(cursor.getString(1),
                            cursor.getLong(0));
                }
            }

            cursor.close();
        }

    }

    public static final boolean deleteGenre(Context context, long id) {
        if (context == null || id == -1) {
            return false;
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            try {
                SQLiteOpenHelper database = LibraryDatabase.getHelper(context);

                if (database == null) {
                    return false;
                }

                SQLiteDatabase db = database.getWritableDatabase();
                // The genre row is removed first, then every track pointing at it is reset to no
                // genre (null name, id -1).
                db.delete("audio_genres", "id= " + id, null);

                final ContentValues values = new ContentValues();

                values.put("genre", (String) null);
                values.put("genre_id", -1);

                final int rowCount = db.update("audio", values, "genre_id= "
                        + id, null);

                // True only if at least one track referenced the genre, so deleting a genre with
                // no tracks reports false even though its row is gone.
                return rowCount > 0;
            } catch(Throwable t) {
                BPUtils.reportError(t);
                return false;
            }
        }

        try {
            ContentResolver cr = context.getContentResolver();

            try {
                // Members are deleted before the genre itself. A SQLiteException here is only
                // reported, and the genre row is still deleted.
                Uri u = MediaStore.Audio.Genres.Members.getContentUri(
                        "external", id);
                cr.delete(u, null, null);
            } catch (SQLiteException e) {
                BPUtils.reportError(e);
            }

            return cr.delete(
                    MediaStore.Audio.Genres.getContentUri("external"),
                    MediaStore.Audio.Genres._ID + "=?",
                    new String[]{String.valueOf(id)}
            ) > 0;
        } catch (SQLiteException e) {
            // Retry once
            try {
                // On a SQLiteException the whole members-then-genre deletion is tried once more; a
                // second failure of any kind returns false.
                BPUtils.reportError(e);
                ContentResolver cr = context.getContentResolver();

                Uri u = MediaStore.Audio.Genres.Members.getContentUri(
                        "external", id);
                cr.delete(u, null, null);

                return cr.delete(
                        MediaStore.Audio.Genres.getContentUri("external"),
                        MediaStore.Audio.Genres._ID + "=?",
                        new String[]{String.valueOf(id)}) > 0;
            } catch (Exception e2) {
                BPUtils.reportError(e2);
                return false;
            }
        }
    }

    public static Genre getGenreByName(Context context, String name) {
        Genre genre = null;
        // This placeholder marks several genres on one track, so it is never looked up as a real
        // name.
        if (context != null && name != null && !name.equals("* Multiple Genres found *")) {
            //new database
            if (LibraryDatabase.useDatabase(context)) {
                try {
                    SQLiteOpenHelper database = LibraryDatabase.getHelper(context);
                    if (database != null) {
                        Cursor cursor = database.getReadableDatabase()
                                .query("audio_genres", new String[]{"id", "name"}, "name= ?", new String[]{name}, null,
                                        null, "name");
                        if (cursor != null) {
                            // An empty result closes the cursor and returns null; only the first
                            // matching row is used.
                            if (cursor.getCount() == 0) {
                                cursor.close();
                                return null;
                            }
                            cursor.moveToFirst();
                            long id = cursor.getLong(0);
                            String genreName = cursor.getString(1);
                            Genre result = new Genre(genreName, id);
                            cursor.close();
                            return result;
                        }
                    }
                } catch (SQLiteException e) {
                    // Ignored
                } catch (SecurityException e) {
                    // Ignored
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
                // Any failure in the library database branch gives null. It does not fall back to
                // MediaStore.
                return null;
            }

            String[] projection = {"_id", "name"};
            Cursor cursor = safeQuery(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, "name =?",
                    new String[]{name}, "name");
            if (cursor == null) {
                return null;
            }
            // moveToFirst on an empty cursor returns false without throwing, so the count check
            // after it is what guards the reads.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                long id = cursor.getLong(0);
                String genreName = cursor.getString(1);
                genre = new Genre(genreName, id);
            }
            cursor.close();
        }
        return genre;
    }

    public static void playArtistEntry(FragmentActivity activity, BaseArtist artist) {
        if (activity == null) {
            return;
        }

        if (artist == null) {
            // Toasts are only shown from the main thread; off it, a missing artist just returns.
            if (BPUtils.isMainThread())
                BPUtils.showShortToast(activity, R.string.Artist_not_found);
            return;
        }

        // Each artist kind has its own track source; a BaseArtist of any other type queues
        // nothing.
        if (artist instanceof Artist) {
            playArtist(activity, artist.id, false);
            return;
        }
        if (artist instanceof AlbumArtist) {
            LibraryHelper.appendTracks(activity, LibraryDatabase.getAlbumArtistTracks(activity, artist.id));
            return;
        }
        if (artist instanceof Composer) {
            LibraryHelper.appendTracks(activity, LibraryDatabase.getComposerTracks(activity, artist.id));
        }
    }

    public static boolean deletePlaylist(Context context, Playlist playlist) {
        try {
            if (playlist != null && playlist.id != -1 && context != null) {
                if (LibraryDatabase.useDatabase(context)) {
                    return LibraryDatabase.deletePlaylist(context, playlist);
                }

                final Uri uri = MediaStore.Audio.Playlists.Members
                        .getContentUri("external", playlist.id);
                // Members are deleted before the playlist row, whose delete count alone decides
                // the result.
                context.getContentResolver().delete(uri, null, null);
                ContentResolver cr = context.getContentResolver();
                String[] args = new String[1];
                args[0] = String.valueOf(playlist.id);

                final int deleted = cr
                        .delete(MediaStore.Audio.Playlists
                                        .getContentUri("external"), "_id=?",
                                args);

                // The stored copy is only removed when MediaStore really deleted the playlist row
                // and the commit setting is on.
                if (deleted >= 1) {
                    if (isPlaylistCommitEnabled(context)) {
                        playlist.commitDelete(context);
                    }
                    return true;
                }
            }
            return false;
        } catch (IllegalStateException | UnsupportedOperationException e) {
            BPUtils.reportError(e);
        } catch (SQLException e) {
            // Ignored
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }
        return false;
    }

    /**
     * Get the genre name of a track
     *
     * @param trackId id of the track
     * @return a genre string
     */
    public static String getGenreName(long trackId, FragmentActivity context) {
        String genre = null;

        if (LibraryDatabase.useDatabase(context)) {
            return LibraryDatabase.getGenreName(context, trackId);
        }

        final String[] projection = {"name"};
        final Cursor cursor = safeQuery(context,
                ContentUris.withAppendedId(MediaStore.Audio.Media
                        .getContentUri("external"), (int) trackId).buildUpon()
                        .appendPath("genres").build(), projection, null,
                null, "name");
        if (cursor == null) {
            return null;
        } else {
            cursor.moveToFirst();
        }

        // With several genres, only the first by name is returned; none gives null.
        if (cursor.getCount() > 0) {
            try {
                genre = cursor.getString(0);
            } catch (Exception e1) {
                return null;
            }
        }
        cursor.close();
        return genre;
    }

    public static boolean playArtist(Context context, long artist, boolean enqueue) {

        if(context == null) {
            return false;
        }

        // -1 means the artist was not resolved; no query is made.
        if(artist == -1) {
            if(BPUtils.isMainThread())
                BPUtils.showShortToast(context, R.string.Artist_not_found);

            return false;
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            ArrayList artistSongs = LibraryDatabase.getArtistTracks(context, artist);

            if(enqueue)
                return LibraryHelper.enqueueTracks(context, artistSongs);
            else
                return LibraryHelper.appendTracks(context, artistSongs);
        }

        String selection = LibraryHelper.addBaseSelection(context, "artist_id == " + artist);
        String sortOrder = getTrackSortOrder(context, "Artist", "album,track");
        Cursor songCursor = safeQuery(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ARTIST_PROJECTION, selection, null, sortOrder);
        if (songCursor != null) {
            // An artist with no tracks returns false and leaves the queue and its listeners
            // untouched.
            if (songCursor.getCount() == 0) {
                songCursor.close();
                return false;
            }

            PlaybackQueue playback = PlaybackQueue.instance;

            if (enqueue) {
                int count = songCursor.getCount();

                long[] ids = new long[count];
                String[] paths = new String[songCursor.getCount()];
                int counter = 0;

                while (songCursor.moveToNext()) {
                    ids[counter] = songCursor.getLong(0);
                    paths[counter] = songCursor.getString(1);
                    counter++;
                }

                // Inserted in reverse so the tracks end up in their original order
                for (int i = count - 1; i >= 0; i--) {
                    String path = paths[i];
                    long id = ids[i];

                    // Rows with a null path or an id of 0 or -1 are skipped, not inserted.
                    if (path != null && id != 0 && id != -1) {
                        // queue and unshuffledQueue are changed under the same lock so they stay
                        // in step while shuffled.
                        synchronized (playback.lock) {
                            QueueItem item = new QueueItem(path, id);
                            playback.queue.insert(item);
                            // In shuffle mode 1, the item also goes into the unshuffled queue so
                            // turning shuffle off keeps it.
                            if (playback.shuffleMode == 1) {
                                playback.unshuffledQueue.insert(item);
                            }
                        }
                    }
                }
            } else {
                while(songCursor.moveToNext()) {
                    long id = songCursor.getLong(0);
                    Track t = LibraryHelper.getTrackById(context, id);
                    if (t != null) {
                        PlaybackQueue.instance.addTrack(t);
                    } else {
                        PlaybackQueue.instance.addTrackPath(songCursor.getString(1),
                                songCursor.getLong(0));
                    }
                }
            }

            // Listeners are told about the change once, after all inserts, not per track.
            playback.onQueueChanged();
            if (enqueue) {
                playback.onTracksEnqueued(true);
            }

            PlaybackQueue.instance.updateState();
            songCursor.close();

        } else {
            return false;
        }

        return true;
    }

    /**
     * Export the playlist to the given file
     *
     * @return Absolute Path of the written file, or null
     */
    public static String exportPlaylist(Context context, String path, Playlist subPlaylist, boolean absolutePaths) throws CannotWriteException {

        if (context == null || path == null || subPlaylist == null) {
            return null;
        }

        ArrayList tracks = getPlaylistSongs(context, subPlaylist.id);
        // getPlaylistSongs is expected to return a list, never null, here.
        if (tracks.isEmpty()) {
            try {
                BPUtils.showShortToast(context, R.string.No_Tracks_found);
            } catch (Throwable t) {
                BPUtils.showToast(context, "Error Export Playlist! No Tracks found.", 0);
                BPUtils.reportError(t);
            }
            return null;
        }

        File playlistFile = new File(path);

        // Returns the absolute path only when the file was written; on failure the result is null.
        if(writePlaylistFile(context, tracks, playlistFile, subPlaylist, absolutePaths)) {
            return playlistFile.getAbsolutePath();
        }

        return null;
    }

    /**
     * Get the tracks of a genre
     *
     * @param genreId id of the genre
     * @return list of the genre's tracks, null on invalid parameters
     */
    public static final ArrayList getGenreTracks(Context context, long genreId) {
        if (context == null || genreId == -1) {
            return null;
        }

        if (LibraryDatabase.useDatabase(context)) {
            return LibraryDatabase.getGenreTracks(context, genreId);
        }

        final Cursor cursor = safeQuery(context, MediaStore.Audio.Genres.Members
                .getContentUri("external", genreId), new String[]{
                "_id"}, LibraryHelper.getBaseSelection(context), null, getTrackSortOrder(context, "Genre", "album_key ASC, track"));
        // A null cursor gives an empty list, while invalid arguments give null, so callers can
        // tell the two apart.
        if (cursor == null) {
            return new ArrayList(0);
        }
        ArrayList trackList = new ArrayList(cursor.getCount());
        // moveToFirst guards the do-while so an empty genre yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                long currentId = cursor.getLong(0);
                Track trackFromTrackId = LibraryHelper.getTrackById(context, currentId);
                if(trackFromTrackId!=null)
                    trackList.add(trackFromTrackId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return trackList;
    }
}
