package app.library;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import app.media.Album;
import app.media.ArtistItem;
import app.media.Genre2;
import app.media.Track;
import app.sort.SortOption;

// Library query helpers: album and genre lookups, equalizer and playback preference writers,
// and sort option tables.
public abstract class LibraryQueries {
    /**
     * Column order matters: the album readers below fetch values by index, 0 = id, 1 = name, 2 =
     * song count, 3 = artist.
     */
    public final static String[] albumProjection = {"_id", "album", "numsongs", "artist"};
    public final static String[] genreProjection = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};

    /**
     * Shared by the setters and readers below; filled lazily by initPreferences or
     * initDefaultPreferences, which must succeed before either field is used.
     */
    public static SharedPreferences defaultPrefs, bassBoostPrefs;

    /**
     * Returns the other albums that share this exact name, leaving out albumID itself. Returns
     * null on a null context, an id of -1, an empty name, a failed query, or no matching rows. If
     * the only match is albumID itself, the result is an empty list, not null.
     */
    public final static ArrayList getOtherAlbumsByName(String album, Context context, long albumID) {
        if (context == null || albumID == -1 || album == null || album.length() == 0) {
            return null;
        }
        // Single quotes are doubled so the name stays inside the SQL string literal. For example,
        // Rock 'n' Roll becomes Rock ''n'' Roll.
        if(album.contains("'")){
            album = album.replaceAll("'", "''");
        }
        // The name is placed into the selection text directly rather than passed as a selection
        // argument, so the escaping above is what keeps the literal intact.
        final String where = "album == '" + album + "' ";
        Cursor cursor = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection,
                where, null, "album_key");
        if (cursor != null) {
            final int len = cursor.getCount();
            ArrayList albums = new ArrayList(len);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                while (cursor.moveToNext()) {
                    // The row id is read as an int for this check and as a long for the Album. An
                    // id beyond the int range would not match albumID, so that album would not be
                    // skipped.
                    if(cursor.getInt(0) == albumID){
                        continue;
                    }
                    long id = cursor.getLong(0);
                    final String name = cursor.getString(1);
                    final int albumSongCount = cursor.getInt(2);
                    final String artist = cursor.getString(3);
                    albums.add(new Album(id, name, artist, albumSongCount));
                }
            }
            cursor.close();
            return albums;
        }
        return null;
    }

    public final static MediaItemMenuAction ARTIST_GROUPER = new MediaItemMenuAction(0);
    public final static MediaItemMenuAction ALBUM_GROUPER = new MediaItemMenuAction(9);
    public final static MediaItemMenuAction SORT_MODE_17 = new MediaItemMenuAction(17);
    public final static MediaItemMenuAction fieldTwentyFour = new MediaItemMenuAction(24);
    public final static MediaItemMenuAction countGroupKey = new MediaItemMenuAction(28);
    public final static MediaItemMenuAction ruleTwentyNine = new MediaItemMenuAction(29);

    public final static ArtistFolderMenuAction keyZero = new ArtistFolderMenuAction(0);
    public final static ArtistFolderMenuAction keyTwo = new ArtistFolderMenuAction(2);
    public final static ArtistFolderMenuAction keyFive = new ArtistFolderMenuAction(5);
    public final static ArtistFolderMenuAction keySix = new ArtistFolderMenuAction(6);
    public final static ArtistFolderMenuAction keySeven = new ArtistFolderMenuAction(7);
    public final static ArtistFolderMenuAction PLAYLIST_ORDER_MAP =
            new ArtistFolderMenuAction(8);
    public final static ArtistFolderMenuAction GROUP_MODE_23 = new ArtistFolderMenuAction(23);

    /**
     * Each SortOption pairs a label resource with an ORDER BY clause for a MediaStore or library
     * query. Clauses ending in "disc , track" keep tracks in album order inside each album or year
     * group.
     */
    public final static SortOption albumTrackCountOrder = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");
    public final static SortOption sortArtistAscending = new SortOption(R.string.sort_Title_AZ, "artist_key ASC");
    public final static SortOption sortArtistDescending = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
    public final static SortOption sortAlbumCountDesc = new SortOption(R.string.sort_albums, "number_of_albums DESC");
    public final static SortOption SORT_TRACKS_COUNT = new SortOption(R.string.sort_tracks, "number_of_tracks DESC");
    public final static SortOption sortSongTitleAsc = new SortOption(R.string.sort_Title_AZ, "title_key");
    public final static SortOption sortSongTitleDesc = new SortOption(R.string.sort_Title_ZA, "title_key DESC");
    public final static SortOption SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc, "date_added DESC");
    public final static SortOption SORT_DATE_ADDED_ASC = new SortOption(R.string.sort_date_added_asc, "date_added ASC");
    public final static SortOption sortYearAscending = new SortOption(R.string.sort_year_ascending, "year ASC, album_key ASC, disc , track");
    public final static SortOption sortYearDescending = new SortOption(R.string.sort_year_descending, "year DESC, album_key ASC, disc , track");
    public final static SortOption sortAlbumAsc = new SortOption(R.string.sort_album_asc, "album_key ASC, disc , track");
    public final static SortOption sortAlbumDesc = new SortOption(R.string.sort_album_desc, "album_key DESC, disc , track");
    public final static SortOption sortArtistAlbumAscending = new SortOption(R.string.sort_artist_asc, "artist_key ASC, album_key ASC, disc , track");
    public final static SortOption sortArtistAlbumDescending = new SortOption(R.string.sort_artist_desc, "artist_key DESC, album_key ASC, disc , track");
    public final static SortOption SORT_DURATION_ASC = new SortOption(R.string.sort_duration_asc, "duration ASC");
    public final static SortOption SORT_FILEPATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC");

    public final static SortOption sortAlbumKeyDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public final static SortOption sortMostPlayedAllTime = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_key");
    public final static SortOption sortMostPlayedThisMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public final static SortOption sortAlbumDateAddedDesc =
            new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key");

    public final static SortOption sortArtistKeyDesc = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
    public final static SortOption SORT_ALBUMS_COUNT_ARTIST = new SortOption(R.string.sort_albums, "number_of_albums DESC, artist_key");
    public final static SortOption sortArtistMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");

    /**
     * Both collations are applied to composer; the sort is meant to ignore case and follow the
     * locale.
     */
    public final static SortOption sortComposerAsc = new SortOption(R.string.sort_Title_AZ, "composer COLLATE NOCASE COLLATE LOCALIZED ASC");

    /**
     * Stores the equalizer state in one of two forms. When "equalizer_fix_leave" is off, the whole
     * Properties string is saved under "equalizer_config". When it is on, five band levels are
     * saved as separate ints. Any failure is reported and nothing is saved.
     */
    public static void saveEqualizerLevels(Equalizer mEqualizer, ContextWrapper context) {
        if (mEqualizer == null || context == null) {
            return;
        } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("equalizer_fix_leave", false)) {
            try {
                mEqualizer.getProperties().toString();
                SharedPreferences qe = PreferenceManager.getDefaultSharedPreferences(context);
                qe.edit().putString("equalizer_config", mEqualizer
                        .getProperties().toString()).commit();
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        } else {
            try {
                SharedPreferences qe = PreferenceManager.getDefaultSharedPreferences(context);
                // Always reads bands 0 to 4. On an equalizer with fewer bands, getBandLevel throws
                // and the catch below skips the whole save.
                short[] nBands = {mEqualizer.getBandLevel((short) 0),
                        mEqualizer.getBandLevel((short) 1),
                        mEqualizer.getBandLevel((short) 2),
                        mEqualizer.getBandLevel((short) 3),
                        mEqualizer.getBandLevel((short) 4)};
                qe.edit().putInt("Equalizer_Band1", nBands[0])
                        .putInt("Equalizer_Band2", nBands[1])
                        .putInt("Equalizer_Band3", nBands[2])
                        .putInt("Equalizer_Band4", nBands[3])
                        .putInt("Equalizer_Band5", nBands[4]).commit();
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
    }

    /**
     * @return the albums with the given ids, or null if none were found
     */
    public static ArrayList getAlbumsByIds(long[] ids, Context context) {
        if (context == null || ids.length == 0) {
            return null;
        }
        final String idList = BPUtils.joinIds(ids);

        String selection = "_id IN (" + idList + ")";
        // On API 29 and later, the album rows are matched on album_id instead of _id for the same
        // joined id list.
        if(BPUtils.sdkAtLeast29){
            selection = "album_id IN (" + idList + ")";
        }

        String sortOrder = "album_key";
        Cursor cursor = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection,
                selection, null, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                final int len = cursor.getCount();
                ArrayList albums = new ArrayList(len);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    final String name = cursor.getString(1);
                    final int albumSongCount = cursor.getInt(2);
                    final String artist = cursor.getString(3);
                    albums.add(new Album(id, name, artist, albumSongCount));
                }
                cursor.close();
                return albums;
            }
        }

        return null;
    }

    /**
     * The decoder value is saved first and then applied to the playback controller. Nothing is
     * saved when the preferences cannot be initialised.
     */
    public static void setAudioDecoder(Context context, int decoderValue){
        if(!initPreferences(context)) return;

        // Mode 3 hands the application context to the playback controller
        if(decoderValue == 3){
            PlaybackController pmc = PlaybackController.instance;
            if(context == null) {
                pmc.appContext = null;
            } else {
                pmc.appContext = context.getApplicationContext();
            }
        }
        bassBoostPrefs.edit().putInt("audio_decoder",decoderValue).commit();
        PlaybackController.instance.applyAudioDecoder(decoderValue);
    }


    /**
     * Genres come from MediaStore unless LibraryDatabase is enabled, in which case they come from
     * the "audio_genres" table. Either way the result is null on a null context or a failed query.
     */
    public static Genre2[] getGenres(ContextWrapper context) {
        if (context == null) {
            return null;
        }
        if (!LibraryDatabase.isEnabled(context)) {
            //Use MediaStore

            Cursor c = null;
            try {
                c = safeQuery(context,
                        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                        genreProjection, MediaStore.Audio.Genres.NAME + " != ''", null,
                        MediaStore.Audio.Genres.NAME);
                if (c == null) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            // When either hide option is on, every genre costs one extra count query, through
            // getGenreSongCount or countGenreSongs.
            final boolean filterGenres = isGenreHideEmpty(context);
            final boolean hideEmptyGenres = isHideSmallGenres(context);
            if (!hideEmptyGenres && !filterGenres) {
                Genre2[] genres = null;
                // With no rows this branch returns null, while the filtering branch returns an
                // empty array. The cache is only replaced when at least one genre was read.
                if (c.moveToFirst()) {
                    genres = new Genre2[c.getCount()];
                    int i = 0;
                    do {
                        final long genreId = c.getLong(0);
                        final String genreName = c.getString(1);
                        Genre2 genre = new Genre2(genreName, genreId);
                        genres[i++] = genre;

                    } while (c.moveToNext());
                    LibraryCache.cachedGenres = new SoftReference<>(genres);
                }
                c.close();
                return genres;
            } else {
                ArrayList genres = new ArrayList();
                // A genre is kept only if numSongs is greater than this threshold. With small
                // genres hidden, a genre needs 4 or more songs. Otherwise it needs at least 1.
                final int count = hideEmptyGenres ? 3 : 0;
                if (c.moveToFirst()) {
                    do {
                        final long genreId = c.getLong(0);
                        final String genreName = c.getString(1);
                        Genre2 genre = new Genre2(genreName, genreId);
                        int numSongs = getGenreSongCount(context, genre.id);
                        // getGenreSongCount returns 0 on any failure, so a genre whose count
                        // cannot be read is dropped here.
                        if (numSongs > count) {
                            genres.add(genre);
                        }
                    } while (c.moveToNext());
                }
                c.close();

                Genre2[] out = (Genre2[]) genres.toArray(new Genre2[genres.size()]);
                LibraryCache.cachedGenres = new SoftReference<>(out);
                return out;
            }
        } else {
            //Use our own database
            try {
                LibraryDatabase libraryDatabase = LibraryDatabase.getInstance(context);
                if (libraryDatabase == null) {
                    return null;
                }
                Cursor cursor = libraryDatabase
                        .getReadableDatabase()
                        .query("audio_genres", new String[]{"id", "name"}, null,
                                null, null, null, "name");
                if (cursor != null) {
                    final int genreCount = cursor.getCount();
                    // An empty table returns null before the hide options are even read.
                    if (genreCount == 0) {
                        cursor.close();
                        return null;
                    }
                    final boolean filterGenres = isGenreHideEmpty(context);
                    final boolean hideEmptyGenres = isHideSmallGenres(context);
                    if (!hideEmptyGenres && !filterGenres) {
                        // The array is sized from getCount, and every row is written while
                        // iterating.
                        Genre2[] genres = new Genre2[genreCount];
                        int i = 0;
                        while (cursor.moveToNext()) {
                            final long genreId = cursor.getLong(0);
                            final String genreName = cursor.getString(1);
                            Genre2 genre = new Genre2(genreName, genreId);
                            genres[i++] = genre;
                        }
                        cursor.close();
                        return genres;
                    } else {
                        ArrayList genres = new ArrayList(cursor.getCount());
                        final int count = hideEmptyGenres ? 3 : 0;
                        while (cursor.moveToNext()) {
                            final long genreId = cursor.getLong(0);

                            // The count is taken before the name is read, so names are only read
                            // for genres that are kept.
                            int numSongs = LibraryDatabase.countGenreSongs(libraryDatabase, genreId);
                            if (numSongs > count) {
                                final String genreName = cursor.getString(1);
                                Genre2 genre = new Genre2(genreName, genreId);
                                genres.add(genre);
                            }
                        }
                        cursor.close();
                        return (Genre2[]) genres.toArray(new Genre2[genres.size()]);
                    }
                }
            } catch (SQLiteException e) {
                boolean ignored = BPUtils.sdkAtLeast22;
            } catch (SecurityException e) {
                boolean ignored = BPUtils.sdkAtLeast22;
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
        return null;
    }

    /**
     * Returns the number of member rows for the genre. Returns 0 on a null context, an id of -1,
     * or a MediaStore failure, and -1 when the library database is enabled but has no instance.
     */
    public static int getGenreSongCount(Context context, long genreID){
        if(context == null || genreID == -1){
            return 0;
        }
        if(!LibraryDatabase.isEnabled(context)){
            //Use MediaStore
            try {
                Cursor c = safeQuery(context,
                        MediaStore.Audio.Genres.Members.getContentUri("external",
                                genreID), new String[]{"_id"},
                        null, null, null);
                if(c == null){
                    return 0;
                }
                final int size = c.getCount();
                c.close();
                return size;
            } catch (Throwable th){
            }
        } else {
            LibraryDatabase libraryDatabase = LibraryDatabase.getInstance(context);
            if (libraryDatabase == null) {
                return -1;
            }
            return LibraryDatabase.countGenreSongs(libraryDatabase, genreID);
        }

        return 0;
    }

    public static void setBassBoostStrength(Context mAppCompatActivity, short strength){
        if(!initPreferences(mAppCompatActivity)) return;

        // The short is widened to an int and stored under "bassboost_strength".
        bassBoostPrefs.edit().putInt("bassboost_strength",strength).commit();
    }

    /**
     * Uses refreshArtwork = true and the user's merge-albums setting. A cached result is returned
     * unchanged, whatever the options.
     */
    public final static SparseArrayHolder getAlbums(Context context) {
        return getAlbumsWithOptions(context, true, isMergeAlbumsEnabled(context));

    }

    /**
     * Reads every row's id, preferring the "audio_id" column and falling back to "_id". The cursor
     * must not be null. It is left positioned after the last row and is not closed here.
     */
    public static int[] getAudioIds(Cursor c){
        final int count = c.getCount();
        int ids[] = new int[count];

        c.moveToFirst();
        int  colIdx;
        try{
            colIdx = c.getColumnIndexOrThrow("audio_id");
        } catch (IllegalArgumentException ex){
            colIdx = c.getColumnIndexOrThrow("_id");
        }
        for (int i = 0; i < count; i++) {
            ids[i] = c.getInt(colIdx);
            c.moveToNext();
        }
        return ids;
    }

    public static void saveRepeatMode(Context context){
        if(context == null){
            return;
        }
        final int repeatMode = PlaybackController.instance.repeatMode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores a label rather than the number: 0 maps to "Repeat Off", 1 to "Repeat All", and
        // any other value to "Repeat One".
        if(repeatMode == 0){
            prefs.edit().putString("repeat_mode", "Repeat Off").apply();
        } else if(repeatMode == 1){
            prefs.edit().putString("repeat_mode", "Repeat All").apply();
        } else {
            prefs.edit().putString("repeat_mode", "Repeat One").apply();
        }
    }

    /**
     * Same as getAlbumsWithOptions with refreshArtwork = false. Any cached albums are returned
     * before the sort order is even looked at.
     */
    public final static SparseArrayHolder getCachedAlbums(Context context, boolean mergeAlbums) {
        if (context == null) {
            return null;
        } else if (LibraryCache.cachedAlbums != null && LibraryCache.cachedAlbums.get() != null) {
            return (SparseArrayHolder) LibraryCache.cachedAlbums.get();
        }

        String sortOrder = LibraryCache.isForceAzSort(context) ? "album"
                : getAlbumSortOrder(context, "default", "album_key");

        return queryAlbums(sortOrder, context, false, mergeAlbums);
    }

    /**
     * Never returns null. An invalid id, a null context, or a failed query gives an empty list.
     */
    public static ArrayList getPlaylistSongs(Context context, long playListID) {
        if (playListID == -1 || context == null) {
            return new ArrayList(0);
        }

        if (LibraryDatabase.isEnabled(context)) {
            return LibraryDatabase.getPlaylistTracks(context, playListID);
        }

        String[] PtoS = {"audio_id"};
        Cursor c = safeQuery(context,
                MediaStore.Audio.Playlists.Members.getContentUri("external", playListID),
                PtoS, null,
                null, "play_order");
        if (c != null) {
            final int count = c.getCount();
            // If the track cache holds fewer tracks than the playlist has entries, the library is
            // loaded first so that getTrackById can resolve them.
            if (LibraryCache.trackCache.size() < count) {
                LibraryCache.getLibrary(context);
            }

            final int[] ids = getAudioIds(c);
            ArrayList out = new ArrayList(ids.length);
            c.close();
            // Tracks that cannot be resolved are dropped, so the result can be shorter than the
            // playlist. Playlist order from "play_order" is kept.
            for (int id : ids) {
                Track s = LibraryCache.getTrackById(context, id);
                if (s != null) {
                    out.add(s);
                }
            }
            return out;
        }
        return new ArrayList();
    }

    public static void setDefaultMusicFolder(String folder, FragmentActivity context){
        if(context == null || folder == null){
            return;
        }

        // commit returns whether the write succeeded, and that result picks the message shown. Any
        // existing croutons are cancelled first so that only this one is displayed.
        if(PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_music_folder", folder).commit()){
            Crouton.cancelAllCroutons();
            Crouton.makeText(context, R.string.default_folder_set, Style.QUICKADD).show();
        } else {
            Crouton.cancelAllCroutons();
            Crouton.makeText(context, "Failed to set Default folder", Style.ALERT).show();
        }
    }

    public final static SparseArrayHolder getAlbumsWithOptions(Context context, boolean refreshArtwork, boolean mergeAlbums) {
        if (context == null) {
            return null;
        } else if (LibraryCache.cachedAlbums != null && LibraryCache.cachedAlbums.get() != null) {
            return (SparseArrayHolder) LibraryCache.cachedAlbums.get();
        }

        String sortOrder = LibraryCache.isForceAzSort(context) ? "album"
                : getAlbumSortOrder(context, "default", "album_key");

        return queryAlbums(sortOrder, context, refreshArtwork, mergeAlbums);
    }

    /**
     * The preference key is built per list. For example, id "album" reads "Track_Sorting_album".
     * The given default is used when the key is missing or the preferences cannot be initialised.
     */
    public static final String getTrackSortOrder(Context context, String id, String defaultSort) {
        if(!initDefaultPreferences(context)){
            return defaultSort;
        }
        return defaultPrefs.getString("Track_Sorting_".concat(id), defaultSort);
    }

    public static void setEqualizerEnabled(ContextWrapper context, boolean isEnabled){
        if(context == null) return;

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_equalizer", isEnabled).commit();
    }

    /**
     * Order of precedence: the cached albums first, then the library database, and only then
     * MediaStore. The options here only affect the MediaStore path.
     */
    public final static SparseArrayHolder queryAlbums(String sortOrder,
                                                      Context context,
                                                      boolean refreshArtwork,
                                                boolean enableMergeAlbums) {
        if (context == null) {
            return null;
        } else if (LibraryCache.cachedAlbums != null && LibraryCache.cachedAlbums.get() != null) {
            return (SparseArrayHolder) LibraryCache.cachedAlbums.get();
        } else if (LibraryDatabase.isEnabled(context)) {
            return LibraryDatabase.getAlbums(context);
        }

        if (refreshArtwork) {
            Prefs.refreshTheme(context);
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String where = null;
        // The hide-small-albums option keeps only albums with 3 or more songs.
        if (prefs.getBoolean("hide_small_albums", false)) {
            where = "numsongs > 2";
        }

        final String[] albumkeyProjection = new String[]{
                "_id",
                "album",
                "numsongs",
                "artist"};

        Cursor cursor = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumkeyProjection,
                where, null, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                final int albumCount = cursor.getCount();

                ArrayList albums = new ArrayList(albumCount);
                ArrayList sections = new ArrayList(cursor.getCount());
                SparseArrayHolder sparseArrayHolder = new SparseArrayHolder();
                int pos = 0;
                char firstChar = '?';
                char c;

                Album previous = null;
                // Section letters are built only for name-based orders. For other orders the
                // sections array is empty and the maps stay unfilled.
                boolean needsSectioning = "album".equals(sortOrder)
                        || "album_key".equals(sortOrder)
                        || "album_key DESC".equals(sortOrder)
                        || "album_key ASC".equals(sortOrder);

                while (cursor.moveToNext()) {

                    final String name = cursor.getString(1);
                    final long id = cursor.getLong(0);
                    final int albumSongCount = cursor.getInt(2);
                    final String artist = cursor.getString(3);

                    final Album album = new Album(id, name, artist, albumSongCount);

                    // Only neighbouring rows are merged. Same-named albums end up together only
                    // when the sort order groups them by name. Merged rows do not take a position,
                    // so the section positions count only the albums kept.
                    if (enableMergeAlbums && previous != null && name != null && name.equals(previous.name)) {
                        previous.merge(album);
                        continue;
                    }

                    if (needsSectioning) {
                        c = LibraryCache.getSectionLetter(name);
                        if (c != firstChar) {
                            sections.add(String.valueOf(c));
                            // A new section starts when the letter changes. For example, names
                            // "Abba", "Air", "Blur" give sections A and B. positionForSection maps
                            // A to 0 and B to 2, and sectionForPosition maps 0 and 1 to A's index
                            // and 2 to B's index.
                            sparseArrayHolder.positionForSection.put(sections.size() - 1, pos);
                            firstChar = c;
                        }
                        sparseArrayHolder.sectionForPosition.put(pos++, sections.size() - 1);
                    }

                    albums.add(album);
                    previous = album;
                }
                sparseArrayHolder.sections = (String[]) sections.toArray(new String[sections.size()]);
                sparseArrayHolder.items = albums;

                cursor.close();
                // The result is held through a SoftReference, so it can be cleared under memory
                // pressure and rebuilt by the next query.
                LibraryCache.cachedAlbums = new SoftReference<>(sparseArrayHolder);
                return sparseArrayHolder;
            }
        }

        return null;
    }

    /**
     * The order of this array is the order the track sort choices are listed in.
     */
    public final static SortOption[] getTrackSortOptions(){
        return new SortOption[]{sortSongTitleAsc, sortSongTitleDesc,
                SORT_DATE_ADDED_DESC, sortAlbumAsc, sortAlbumDesc,
                sortArtistAlbumAscending, sortArtistAlbumDescending,
                SORT_ALBUM_ARTIST_ASC, SORT_DURATION_ASC, SORT_FILEPATH_ASC,
                sortYearAscending, sortYearDescending, SORT_MOST_PLAYED_ALL_TIME,
                sortMostPlayedMonth, SORT_DATE_ADDED_ASC};
    }

    public static void setLoudnessGain(FragmentActivity context, float gain){
        if(!initPreferences(context)){
            return;
        }

        // Because of the int cast, any fraction is dropped before the value is stored as a float.
        // For example, 2.7 is stored as 2.0.
        bassBoostPrefs.edit().putFloat("loudness_gain2", (int) gain).commit();
    }

    /**
     * Returns null when no artists are available. The cast assumes getArtists fills items with an
     * ArtistItem array.
     */
    public final static ArtistItem[] getArtistsArray(Context context, boolean withArtwork) {
        IndexedItemHolder list = getArtists(context, withArtwork);
        if (list != null) {
            return (ArtistItem[]) list.items;
        }
        return null;
    }

    public final static SortOption[] getAlbumSortOptions() {
        return new SortOption[]{sortTitleAsc, sortTitleDesc,
                sortDateAddedDesc, sortAlbumAsc2, sortAlbumDesc2,
                sortArtistAsc2, sortArtistDesc, sortDurationAsc,
                sortByFilePath, SORT_YEAR_ASC, sortYearDesc, SORT_DATE_ADDED_ASC2};
    }

    public static void setCurrentPreset(Context context, short preset){
        if(context == null){
            return;
        }

        // Written with apply, so the preset is saved in the background without waiting for the
        // result, unlike the commit calls above.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_preset",preset).apply();
    }

}
