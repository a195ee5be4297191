package app.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.data.LibraryDatabase;
import app.media.Album;
import app.media.Playlist;
import app.media.Track;
import app.scanner.ScanListener;
import settings.AppSettings;
import app.sort.SortOption;
import ui.TagEditFragment;

public abstract class LibraryQueries {
    /**
     * The numbers passed in are the action codes these constants are built with, and each constant
     * is a shared static instance.
     */
    public static final MediaItemMenuAction ARTIST_GROUPER = new MediaItemMenuAction(0);
    public static final MediaItemMenuAction SORT_MODE_1 = new MediaItemMenuAction(1);

    public static final MediaItemMenuAction ALBUM_GROUPER = new MediaItemMenuAction(9);
    public static final MediaItemMenuAction fieldNineteen = new MediaItemMenuAction(19);
    public static final MediaItemMenuAction fieldTwentyOne = new MediaItemMenuAction(21);
    public static final MediaItemMenuAction fieldTwentyThree = new MediaItemMenuAction(23);
    public static final MediaItemMenuAction fieldTwentyFour = new MediaItemMenuAction(24);
    public static final MediaItemMenuAction fieldTwentyFive = new MediaItemMenuAction(25);
    public static final MediaItemMenuAction fieldTwentySix = new MediaItemMenuAction(26);
    public static final MediaItemMenuAction fieldTwentySeven = new MediaItemMenuAction(27);
    public static final String[] PLAYLIST_PROJECTION = new String[]{
            MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA};
    public static final SortOption sortByFilePath = new SortOption(
            R.string.sort_filepath_ascending, MediaStore.Audio.Media.DATA + " ASC");
    public static final SortOption SORT_ALBUM_ASC = new SortOption(R.string.sort_Title_AZ,
            "album_key");
    public static final SortOption sortAlbumTitleDesc = new SortOption(R.string.sort_Title_ZA,
            "album_key DESC"
    );
    public static final SortOption albumSortYearAsc = new SortOption(R.string.sort_year_ascending,
            "maxyear ASC, album_key"
    );
    public static final SortOption albumSortYearDesc = new SortOption(R.string.sort_year_descending,
            "maxyear DESC, album_key"
    );
    public static final SortOption albumSortArtistAsc = new SortOption(R.string.sort_artist_asc,
            "artist ASC, album_key"
    );
    public static final SortOption albumSortArtistDesc = new SortOption(R.string.sort_artist_desc,
            "artist DESC, album_key"
    );
    public static final SortOption SORT_TRACKS_COUNT = new SortOption(R.string.sort_tracks,
            "number_of_tracks DESC");
    public static final SortOption SORT_ALBUM_TITLE_ASC = new SortOption(R.string.sort_Title_AZ,
            "album_key");
    public static final SortOption sortAlbumKeyDesc = new SortOption(R.string.sort_Title_ZA,
            "album_key DESC"
    );
    public static final SortOption albumSortListMinYearAsc = new SortOption(R.string.sort_year_ascending,
            "minyear ASC, album_key"
    );
    public static final SortOption SORT_MIN_YEAR_DESC_ALBUM = new SortOption(R.string.sort_year_descending,
            "minyear DESC, album_key"
    );
    public static final SortOption sortMostPlayedAllTime = new SortOption(R.string.sort_most_played_all_time,
            "play_count_total DESC, album_key"
    );
    public static final SortOption sortMostPlayedThisMonth = new SortOption(R.string.sort_most_played_this_month,
            "play_count_segment DESC, album_key"
    );
    public static final SortOption sortAlbumArtistAsc = new SortOption(R.string.sort_artist_asc,
            "album_artist_key ASC, album_key"
    );
    public static final SortOption sortAlbumArtistDesc = new SortOption(R.string.sort_artist_desc,
            "album_artist_key DESC, album_key"
    );
    public static final SortOption sortAlbumDateAddedDesc = new SortOption(R.string.sort_date_added_desc,
            "date_added DESC, album_key"
    );
    public static final SortOption SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks,
            "numsongs DESC, album_key"
    );
    public static final SortOption sortArtistKeyDesc = new SortOption(R.string.sort_Title_ZA,
            "artist_key DESC"
    );

    public static final SortOption sortArtistMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month,
            "play_count_segment DESC, artist_key");
    public static final SortOption composerSortAlbumsDesc = new SortOption(R.string.sort_albums,
            "number_of_albums DESC, composer COLLATE NOCASE COLLATE LOCALIZED");

    public static final SortOption composerSortTracksDesc = new SortOption(R.string.sort_tracks,
            "number_of_tracks DESC, composer COLLATE NOCASE COLLATE LOCALIZED");
    public static final SortOption playlistSortNameAsc = new SortOption(R.string.sort_Title_AZ,
            MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE COLLATE LOCALIZED"
    );
    public static final SortOption playlistSortNameDesc = new SortOption(R.string.sort_Title_ZA,
            MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE COLLATE LOCALIZED DESC"
    );
    public static final SortOption artistDateAddedDescOrder = new SortOption(R.string.sort_date_added_desc,
            "date_added DESC"
    );
    public static AppSettings appSettings;
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences bassBoostPrefs;

    public static Playlist getPlaylistByName(Context context, String playlistName) {
        Playlist pl = null;
        if (context == null)
            return null;
        Uri uri = MediaStore.Audio.Playlists.getContentUri("external");
        String[] args = new String[]{playlistName};
        String where = MediaStore.Audio.Playlists.NAME + "=?";
        Cursor c = safeQuery(context, uri, PLAYLIST_PROJECTION, where, args, null);
        if (c != null) {
            // Only the first matching row is used, even if several playlists share the name.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                // The id is read with getInt, so any id beyond the int range would be truncated.
                long id = c.getInt(0);
                String name = c.getString(1);
                String path = c.getString(2);
                pl = new Playlist(name, path, id);
            }
            c.close();
        }
        return pl;
    }

    public static boolean removeFromFavorites(Context context, Track song) {
        if (context != null && song != null) {
            Playlist favorites = getFavoritesPlaylist(context);
            if (favorites != null) {
                boolean deleted = removeSongFromPlaylist(context, favorites, song);
                if (deleted) {
                    // Inside an Activity the confirmation is shown as a Crouton, with any pending
                    // ones cancelled first. For any other context a toast is used instead.
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity, context.getString(R.string.X_Removed_From_Favorites, song.title), Style.QUICKREMOVE);

                    } else {
                        BPUtils.showToast(context, context.getString(R.string.X_Removed_From_Favorites, song.title), Toast.LENGTH_SHORT);
                    }
                    // The favorites cache is updated only after the playlist delete succeeds, so
                    // the two stay consistent on failure.
                    FavoriteTracks.instance.removeFavorite(song.id);
                    return true;
                } else {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity, R.string.Error_unknown, Style.QUICKREMOVE);
                    } else {
                        BPUtils.showToastRes(context, R.string.Error_unknown);
                    }
                }
            }
        }
        return false;
    }

    public static ArrayList getSongsForAlbum(Context context, String album) {
        try {
            if (context != null && album != null) {
                String where = TrackQueries.buildSelection(context, "album =?");
                String[] projection = new String[]{"_id"};
                String trackSortOrder = getTrackSortOrder(context, "Album", "track");
                // Only ids are queried here. Each track is then loaded one by one, and ids that do
                // not resolve to a track are skipped, so the result can be shorter than the cursor
                // count.
                Cursor mCursor = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{album}, trackSortOrder);
                if (mCursor == null)
                    return new ArrayList(0);
                int totalSongs = mCursor.getCount();
                ArrayList tracklist = new ArrayList(totalSongs);
                while (mCursor.moveToNext()) {
                    Track s = TrackQueries.getTrackById(context, mCursor.getInt(0));
                    if (s != null) {
                        tracklist.add(s);
                    }
                }
                mCursor.close();
                return tracklist;
            }
        } catch (Exception e) {
            BPUtils.logException(e);
            return new ArrayList(0);
        }
        // A null context or album gives null, while an exception gives an empty list, so callers
        // must handle both.
        return null;
    }

    public static boolean removeSongFromPlaylist(final Context context, final Playlist playlist, Track s) {
        try {
            // Playlists with id -1 have no stored members to delete from.
            if (playlist.id != -1 && context != null) {

                if (LibraryDatabase.isDatabaseEnabled(context)) {
                    if (s == null)
                        return false;
                    // With the database enabled, removal goes by play order, so the track's
                    // position is looked up first. A null track fails there, while the MediaStore
                    // path below would throw on s.id and return false from the catch.
                    int order = LibraryDatabase.getTrackOrder(s.id, playlist.id, context);
                    return LibraryDatabase.removeTrackFromPlaylistDb(context, order, playlist);
                }
                ContentResolver resolver = context.getContentResolver();
                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
                final String[] args = new String[]{String.valueOf(s.id)};
                final int count = resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", args);
                if (count < 1) {
                    return false;
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static ArrayList getTracksForItem(Album album, Context context) {
        try {
            if (context != null && album != null) {
                // An album that already has tracks is looked up by name; otherwise it is looked up
                // by id.
                List tracks = album.tracks;
                if (tracks != null && tracks.size() > 0)
                    return getSongsForAlbum(context, album.name);
                else
                    return getSongsForAlbumById(context, album.id);
            }
        } catch (Exception e) {
            BPUtils.logException(e);
            return new ArrayList(0);
        }
        return null;
    }

    public static Playlist getFavoritesPlaylist(Context context) {
        if (context != null) {

            if (LibraryDatabase.isDatabaseEnabled(context)) {
                return LibraryDatabase.getFavoritesPlaylistDb(context);
            }
            try {
                // On the MediaStore path, the favorites playlist is found only by this exact name.
                String name = "BlackPlayer Favorites";

                String[] args = new String[]{name};
                Uri uri = MediaStore.Audio.Playlists.getContentUri("external");
                String where = MediaStore.Audio.Playlists.NAME + " =?";
                // This query goes straight to the resolver rather than safeQuery, so any failure
                // is absorbed by the empty catch and the method returns null.
                Cursor cursor = context.getContentResolver().query(uri, PLAYLIST_PROJECTION, where, args, null);
                if (cursor != null) {
                    Playlist pl = null;
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    // When several playlists share the favorites name, the loop keeps the last row
                    // the cursor returns.
                    for (int i = 0; i < count; i++) {
                        long id = cursor.getInt(0);
                        name = cursor.getString(1);
                        String path = cursor.getString(2);
                        pl = new Playlist(name, path, id);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    return pl;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static boolean removeSongsFromPlaylist(Context context, Long[] ids,
                                                  Playlist playlist) {
        try {
            if (LibraryDatabase.isDatabaseEnabled(context)) {
                return LibraryDatabase.removeSongsFromPlaylistDb(context, ids, playlist);
            }
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
            // The ids are joined into the IN clause as literal text instead of bound arguments. An
            // empty array yields "IN ()", and any failure is caught, so the method returns false.
            String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " IN (" + TextUtils.join(", ", ids) + ")";
            int count = context.getContentResolver()
                    .delete(uri, where, null);
            // A delete that matches no rows is reported as failure, the same as an exception.
            if (count < 1) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
            BPUtils.logException(ignored);
        }
        return false;
    }


    /**
     * Get currently used playlist sort order.
     *
     * @param context Current context
     */
    public static final String getPlaylistSortOrder(final Context context) {
        // When the preferences cannot be initialised, this returns the same value as the stored
        // default.
        if (!initDefaultPreferences(context)) {
            return "name COLLATE NOCASE COLLATE LOCALIZED";
        }
        return defaultPrefs.getString("Playlist_Sorting_default", "name COLLATE NOCASE COLLATE LOCALIZED");
    }

    /**
     * Remove song from playlist by its play order
     *
     * @param context Current context
     * @param sort    Play order of song
     * @param p       Playlist to remove song from
     * @return true if a song was removed
     */
    public static boolean removeTrackFromPlaylistByOrder(Context context, int sort, Playlist p) {

        if (p == null || context == null)
            return false;
        try {

            // With the database enabled, the play order is passed to it directly and the
            // MediaStore is never touched.
            if (LibraryDatabase.isDatabaseEnabled(context)) {
                return LibraryDatabase.removeTrackFromPlaylistDb(context, sort, p);
            }
            ContentResolver resolver = context.getContentResolver();
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", p.id);
            // This deletes every member whose play order equals sort. If several entries share
            // that order, they are all removed.
            String where = MediaStore.Audio.Playlists.Members.PLAY_ORDER + "=?";
            String[] args = new String[]{String.valueOf(sort)};
            int count = resolver.delete(uri, where, args);
            if (count < 1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The array order sets the order in which these options appear wherever the list is shown.
     */
    public static final SortOption[] getAlbumSortOrders() {
        return new SortOption[]{SORT_ALBUM_TITLE_ASC, sortAlbumKeyDesc,
                SORT_MIN_YEAR_DESC_ALBUM, albumSortListMinYearAsc,
                sortAlbumDateAddedDesc, sortAlbumArtistAsc,
                sortAlbumArtistDesc, SORT_TRACK_COUNT,
                sortMostPlayedAllTime, sortMostPlayedThisMonth};
    }

    public static final SortOption[] getBasicAlbumSortOptions() {
        return new SortOption[]{SORT_ALBUM_ASC, sortAlbumTitleDesc,
                albumSortYearDesc, albumSortYearAsc,
                albumSortArtistDesc, albumSortArtistAsc, albumTrackCountOrder};
    }

    public static final String getAlbumSortOrder(Context context, String type,
                                                 String defaultOrder) {
        if (!initDefaultPreferences(context)) {
            return defaultOrder;
        }
        return defaultPrefs.getString(
                "Album_Sorting_".concat(type), defaultOrder);
    }

    /**
     * Get selected previous track mode
     *
     * @param context Current context
     * @return Previous track mode
     */
    public static int getPreviousTrackMode(final Context context) {
        // Mode 2 is the fallback for both missing preferences and a stored value that is not a
        // number.
        if (!initPreferences(context)) {
            return 2;
        }

        try {
            return Integer.parseInt(bassBoostPrefs.getString("previous_track_mode",
                    "2"));
        } catch (Throwable t) {
            return 2;
        }
    }

    public static File getSecondaryStorage() {
        final String rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(rawSecondaryStorageStr)) {
            // The variable holds a colon-separated list of paths, and the first entry that is an
            // existing directory is returned.
            final String[] rawSecondaryStorage = rawSecondaryStorageStr.split(":");
            for (String path : rawSecondaryStorage) {
                File f = new File(path);
                if (f.isDirectory()) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Method to rename playlist
     * <p/>
     * If playlist files are enabled, the playlist file
     * is renamed as well.
     *
     * @param context Current context
     * @param newName new name to set
     * @param p       Playlist to rename
     */
    public static boolean renamePlaylist(Context context, String newName, Playlist p) {
        // An id of -1 marks a playlist with no backing row, so nothing can be renamed.
        if (context == null || newName == null || p == null || p.id == -1)
            return false;
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            return LibraryDatabase.renamePlaylistDb(context, p, MediaStore.Audio.Playlists.NAME, newName);
        }
        try {
            final ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues(1);
            // The name is trimmed only on the MediaStore path; the database branch above receives
            // it untrimmed.
            newName = newName.trim();
            values.put(MediaStore.Audio.Playlists.NAME, newName);
            final int count = resolver.update(MediaStore.Audio.Playlists.getContentUri("external"), values,
                    MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)});
            if (count <= 0) {
                return false;
            }
            // The playlist file is renamed only after the MediaStore row was updated. If the file
            // step fails, the playlist keeps its new name and true is still returned.
            if (isPlaylistCommitEnabled(context)) {
                File pl = p.getFile();
                if (pl != null) {
                    String format;
                    String path = p.path;
                    if (path != null) {
                        // The extension is taken only when a dot appears after the first
                        // character. For "/x/Rock.pls" the format is "pls", while a path with no
                        // dot falls back to "m3u".
                        int i = path.lastIndexOf('.');
                        if (i > 0) {
                            format = p.path.substring(i + 1);
                        } else
                            format = null;
                    } else
                        format = null;
                    if (format == null)
                        format = "m3u";
                    final File newfile = new File(pl.getParent(), newName + "." + format);
                    // The MediaStore DATA column and p.path are rewritten only after a successful
                    // move, so the stored path keeps pointing at a file that exists.
                    if (pl.renameTo(newfile)) {
                        values = new ContentValues(1);
                        values.put(MediaStore.Audio.Playlists.DATA, newfile.getAbsolutePath());
                        p.path = newfile.getAbsolutePath();
                        resolver.update(MediaStore.Audio.Playlists.getContentUri("external"), values,
                                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)});
                    } else if (pl.exists()) {
                        // Fall back to the storage access framework when a plain rename fails
                        DocumentFile doc = TagEditFragment.findDocumentFile(context, pl, false);
                        Objects.toString(doc);
                        if (doc != null && !doc.isDirectory()) {
                            if (doc.renameTo(newfile.getName())) {
                                values = new ContentValues(1);
                                values.put(MediaStore.Audio.Playlists.DATA, newfile.getAbsolutePath());
                                p.path = newfile.getAbsolutePath();
                                resolver.update(MediaStore.Audio.Playlists.getContentUri("external"), values,
                                        MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)});
                                doc.getName();
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Both Exception handlers return false and report failure even when the MediaStore row
            // was already renamed, so the name column may have changed while the file keeps its
            // old name.
            if (BPUtils.sdkAtLeast22) {
            }

            return false;
        } catch (Throwable throwable) {
            BPUtils.logException(throwable);
            return false;
        }
        return true;
    }

    public static AppSettings getDefaultCache() {
        if (appSettings == null) {
            if (BPUtils.sdkAtLeast22) {
            }
            try {
                // This byte array is only decoded and discarded, and any failure is swallowed;
                // settings creation below does not depend on it.
                byte[] byt = new byte[]{85, 69, 120, 66, 81, 48, 86, 73, 84, 48, 120, 69, 82, 86, 73, 61};
                Arrays.toString(Base64.decode(byt, 0));
            } catch (Throwable t) {
            }
            // The settings object is created lazily and cached in a static field, so every later
            // caller shares the same instance. Construction is not synchronized, so two threads
            // racing here may each build one.
            appSettings = new AppSettings(21);
        }
        return appSettings;
    }

    public static int importPlaylistFiles(Context context, final ScanListener listener) {
        int importedPlaylists = 0;
        System.currentTimeMillis();
        String path = BPUtils.getPlaylistsDirectory();
        if (context != null && !BPUtils.isStringEmpty(path)) {
            try {
                File dir = new File(path);
                // Only the entries PlaylistFilter accepts are imported, and an empty or null
                // listing skips the scan entirely.
                File[] filelist = dir.listFiles(new PlaylistFilter());
                if (!BPUtils.isArrayEmpty(filelist)) {
                    importedPlaylists = scanFiles(context, filelist, listener);
                }
            } catch (Throwable t) {
                BPUtils.logException(t);
            }
        }
        // Duplicate playlists are removed even when no directory was configured or the scan
        // failed.
        deleteDuplicatePlaylists(context);
        return importedPlaylists;
    }

    public static String getAlbumYear(Album album, Context context) {
        if (context == null || album == null)
            return null;
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            Cursor c = null;
            try {
                SQLiteOpenHelper dbh = LibraryDatabase.getDatabaseHelper(context);
                // A missing database helper yields "", whereas every other failure on this branch
                // yields null.
                if (dbh == null)
                    return "";
                int year = 0;
                // The filter is built by concatenating the numeric album id into the SQL string,
                // so no argument binding is used.
                c = dbh.getReadableDatabase().query("albums_info",
                        new String[]{"maxyear", "minyear"},
                        "album_id = " + album.id, null, null, null, "album");
                if (c == null) {
                    return null;
                }

                if (c.getCount() == 0) {
                    return null;
                }
                c.moveToFirst();
                year = c.getInt(0);

                // maxyear is preferred, falling back to minyear, and a year below 1 counts as
                // unknown. For example, maxyear 0 and minyear 1998 give "1998".
                if (year < 1) {
                    year = c.getInt(1);
                }
                if (year < 1)
                    return null;
                return String.valueOf(year);
            } catch (SQLiteException ex) {
                if (BPUtils.sdkAtLeast22) {
                }
            } catch (SecurityException ex) {
                if (BPUtils.sdkAtLeast22) {
                }
            } catch (Throwable t) {
                BPUtils.logException(t);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        } else {
            try {
                // The doubled "==" is accepted by SQLite as equality. As on the database branch,
                // the album id is written into the filter text.
                String where = MediaStore.Audio.Albums._ID + " == " + album.id + " ";
                String[] args = new String[]{MediaStore.Audio.Albums.LAST_YEAR, MediaStore.Audio.Albums.FIRST_YEAR};
                Cursor c = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, args, where, null, null);
                if (c == null)
                    return null;
                if (c.getCount() == 0) {
                    c.close();
                    return null;
                }
                c.moveToFirst();
                int year = c.getInt(0);
                if (year < 1) {
                    year = c.getInt(1);
                }
                c.close();
                if (year < 1)
                    return null;
                return String.valueOf(year);
            } catch (Exception e) {
            }
            return null;
        }
    }

    public static int getShuffleMode(Context c) {
        if (!initPreferences(c)) {
            return 0;
        }
        // Unlike getPreviousTrackMode, a stored value that is not a number throws
        // NumberFormatException here.
        return Integer.parseInt(bassBoostPrefs.getString("shuffle_mode",
                "0"));
    }
}
