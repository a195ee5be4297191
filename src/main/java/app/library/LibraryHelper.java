/*
 * Static helpers that turn Android MediaStore audio rows into Track objects, or rows from
 * LibraryDatabase when that is enabled, and pass them on to the shared PlaybackController queue,
 * to share intents and to deletion. Several queries fetch only ids and resolve each one through
 * getTrackById, which checks trackCache before it queries. That makes trackCache and missingIds
 * state shared by loading, lookup and deletion. Selection strings are built from user preferences
 * by getBaseSelection and addBaseSelection before they reach queryMedia. Soft references hold the
 * loaded library and the list caches, and the clear methods drop them along with artwork and theme
 * bitmap caches; deleteTracks calls clearLibraryCache after removing files so the next load sees
 * the change.
 */
package app.library;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.LongSparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

import app.adapter.SearchAdapter;
import app.adapter.TrackListAdapter;
import app.data.LibraryDatabase;
import app.drawable.FilteredBitmapDrawable;
import app.scanner.MusicPlaybackService;
import app.task.Utils;
import app.theme.ClassicTheme;
import app.theme.ConceptTheme;
import app.theme.Dark2Theme;
import app.theme.DarkTheme;
import app.theme.ElegantTheme;
import app.theme.FuturisticTheme;
import app.theme.Immersive2Theme;
import app.theme.ImmersiveTheme;
import app.theme.Material2Theme;
import app.theme.MaterialTheme;
import app.theme.MinimalisticTheme;
import app.theme.Outline2Theme;
import app.theme.OutlineTheme;
import app.theme.Stock2Theme;
import app.theme.StockTheme;
import app.theme.Theme;
import app.theme.ThemeProvider;
import app.ui2.DefaultArtCache;
import app.ui4.BaseSettingsActivity;
import app.ui4.TagEditorFragment;
import app.ui5.FolderFragment;

import app.settings.EventDispatcher;
import app.util.LongList;
import app.media.Album;
import app.media.AlbumItem;
import app.media.Artist;
import app.media.GenreItem;
import app.media.FolderItem;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.media.ArtistItem;
import app.media.TrackEntry;

/**
 * Declared abstract and made only of static members, so it serves as a namespace of helpers over
 * the shared static caches below.
 */
public abstract class LibraryHelper {
    /**
     * Projection used wherever a full Track is built from a cursor. The Track constructor calls
     * read it by position: 3 is _ID, 2 is DATA, 0 is TITLE, 1 is ARTIST, 7 is DURATION, 5 is
     * ALBUM, 4 is ALBUM_ID and 6 is TRACK. Reordering this array silently mixes up the fields in
     * findTrackByPath, getTrackById and queryTrackById.
     */
    public static final String[] trackColumns =new String[]{
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DURATION
    };

    /* cached track list */
    public static SoftReference libraryCache = null;

    /**
     * Status codes returned by deleteTrackFiles and deleteTracks. They are all negative, so they
     * cannot be confused with the positive count of deleted files those methods return when at
     * least one file goes. RESULT_NONE means nothing was deleted and no failure was recorded.
     */
    public static final int RESULT_NONE = -1;
    public static final int RESULT_FILE_NOT_DELETED = -2;
    public static final int RESULT_STORE_NOT_DELETED = -3;
    public static final int RESULT_ERROR = -4;

    /**
     * Soft holders for list caches. The clear methods below call clear() on each one that is
     * non-null; that releases the referent but leaves the holder object in place, so readers must
     * still check get() for null.
     */
    public static SoftReference cachedAlbumList = null;
    public static SoftReference cachedArtistList = null;
    public static SoftReference cachedPlaylist = null;
    public static SoftReference cachedGenreList = null;


    /**
     *  Clears the cache for the library.
     */
    public static void clearLibraryCache() {
        // Clearing a SoftReference drops the cached FolderEntry, so the next getCachedLibrary call
        // rebuilds it.
        if (libraryCache != null) {
            libraryCache.clear();
        }
        // Locked on the same object that getTrackById uses when it records a miss, so clearing
        // cannot interleave with an insert.
        synchronized(missingIds) {
            missingIds.clear();
        }
        // Also nulls the folder fragment's static current path, so resetting the library resets
        // that shared folder state as well.
        FolderFragment.currentPath = null;

    }
    /**
     *  Clears the cached artist list.
     */
    public static void  clearArtistCache() {
        if (cachedArtistList != null) {
            cachedArtistList.clear();
        }

    }
    /**
     *  Clears the cached album list.
     */
    public static void  clearAlbumCache() {
        if (cachedAlbumList != null) {
            cachedAlbumList.clear();
        }
    }
    /**
     *  Clears the cached playlists.
     */
    public static void  clearPlaylistCache() {
        if (cachedPlaylist != null) {
            cachedPlaylist.clear();
        }
    }

    /**
     * Covers the library track index (with its missing-id set) and the artist, album and playlist
     * holders; artwork and theme caches are handled by clearAllCaches.
     */
    public static void clearCaches() {
        clearLibraryCache();
        clearArtistCache();
        clearAlbumCache();
        clearPlaylistCache();
    }

    /**
     *  Clears all in-memory library and artwork caches.
     */
    public static synchronized void clearAllCaches(Context context) {
        // Synchronized on the class, like invalidateCachesFor, so the two cache sweeps never run
        // at the same time. Each LRU cache is evicted only when it exists, because the artwork
        // helpers may not have created one yet.
        LruCache memoryCache = ArtworkLoader.memoryCache;
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        LruCache smallArtCache = AlbumArtHelper.thumbnailCache;
        if (smallArtCache != null) {
            smallArtCache.evictAll();
        }
        LruCache largeArtCache = AlbumArtHelper.albumArtCache;
        if (largeArtCache != null) {
            largeArtCache.evictAll();
        }
        androidx.collection.LongSparseArray missingArtIds = AlbumArtHelper.coverFlags;
        missingArtIds.clear();
        // AlbumArtHelper.clearCaches is skipped when the caller is the playback service itself;
        // every other caller gets it.
        if (!(context instanceof MusicPlaybackService)) {
            AlbumArtHelper.clearCaches();
        }
        clearCaches();
        LruCache imageCache = ArtworkLoader.memoryCache;
        if (imageCache != null) {
            imageCache.evictAll();
        }
        ConcurrentHashMap pendingRequests = ArtworkLoader.pending;
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
        if (cachedAlbumList != null) {
            cachedAlbumList.clear();
        }
        if (cachedArtistList != null) {
            cachedArtistList.clear();
        }
        if (cachedPlaylist != null) {
            cachedPlaylist.clear();
        }
        missingArtIds.clear();
        // The reusable bitmap set is cleared under its own monitor, matching how other code guards
        // the shared set.
        Set loadingIds = AlbumArtHelper.reusableBitmaps;
        synchronized (loadingIds) {
            loadingIds.clear();
        }
        // Recycles the bitmaps cached by two theme singletons and drops cached typefaces and
        // default artwork, so the next screen reloads them.
        FuturisticTheme.getInstance().recycleBitmaps();
        StockTheme.getInstance().recycleBitmaps();
        TypefaceLoader.clearCache();
        DefaultArtCache.clearCaches();
    }

    /**
     * Keeps the active theme's bitmaps and recycles the cached bitmaps of every other theme
     * singleton listed, for example all but MaterialTheme when Material is active. Synchronized on
     * the class together with clearAllCaches.
     */
    public static synchronized void invalidateCachesFor(MusicPlaybackService context) {
        Theme theme = ThemeProvider.getTheme(context);

        // Recycle Cached Bitmaps for other Themes
        if (!(theme instanceof FuturisticTheme)) {
            FuturisticTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof StockTheme)) {
            StockTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof Stock2Theme)) {
            Stock2Theme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof MaterialTheme)) {
            MaterialTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof Material2Theme)) {
            Material2Theme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof ClassicTheme)) {
            ClassicTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof MinimalisticTheme)) {
            MinimalisticTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof DarkTheme)) {
            DarkTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof Dark2Theme)) {
            Dark2Theme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof ConceptTheme)) {
            ConceptTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof ImmersiveTheme)) {
            ImmersiveTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof Immersive2Theme)) {
            Immersive2Theme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof ElegantTheme)) {
            ElegantTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof OutlineTheme)) {
            OutlineTheme.getInstance().recycleBitmaps();
        }
        if (!(theme instanceof Outline2Theme)) {
            Outline2Theme.getInstance().recycleBitmaps();
        }
        // Any failure in the shared image-cache clear is reported, not thrown, so the theme
        // recycling above still counts as done.
        try {
            BPUtils.clearImageCaches();
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
    }

    /**
     * The list of tracks contained in a media item.
     *
     * @param context The Context
     * @param item The track, folder, artist, album, genre or playlist
     * @return The track list for the item, or null for an unsupported item type.
     */
    public static ArrayList getTracksForItem(final FragmentActivity context, MediaItem2 item) {


        // Track is tested first and comes back as a one-element list. Each other branch delegates
        // to a LibraryQueries lookup for that item kind; a playlist is looked up by its id.
        if(item instanceof Track) {
            ArrayList result = new ArrayList(1);
            result.add((Track) item);
            return result;
        }
        else if(item instanceof FolderItem) {
            FolderItem folderItem = (FolderItem) item;
            return LibraryQueries.getTracksInFolder(context,folderItem.path);
        }
        else if(item instanceof Artist) {
            return LibraryQueries.getItemTracksSmart((Artist) item, context, true);
        }
        else if(item instanceof Album) {
            return LibraryQueries.getTracksForItem((Album) item, context);
        }
        else if(item instanceof Genre) {
            return LibraryQueries.getSongsForItem(context, (Genre) item);
        }
        else if(item instanceof Playlist) {
            return LibraryQueries.getPlaylistSongs(context, item.id);
        }
        else return null;
    }
    /**
     * Returns an empty string when the track is null or anything fails. The database path gets its
     * text from LibraryDatabase. Otherwise jaudiotagger reads the file header and the result is
     * built as sample rate, bitrate and upper-cased extension, for example "44.1KHZ 320kbps MP3".
     */
    public static String getTrackInfo(Activity context, Track track) {
        if (track != null) {
            if (LibraryDatabase.isEnabled(context)) {
                try {
                    return LibraryDatabase.getTrackInfoText(context, track);
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                    return "";
                }
            } else {
                try {
                    AudioFile f = AudioFileIO.read(new File(track.path));
                    if (f.getTagOrCreateDefault() != null) {
                        AudioHeader header = f.getAudioHeader();
                        StringBuilder sb = new StringBuilder();

                        // Rates above 1000 are shown in kHz by double division: 44100 gives
                        // "44.1KHZ", while 800 gives "800.0HZ". A rate of zero or below adds
                        // nothing.
                        double sampleRateAsNumber = header.getSampleRateAsNumber();
                        if (sampleRateAsNumber > 0) {
                            if (sampleRateAsNumber > 1000)
                                sb.append(sampleRateAsNumber / 1000).append("KHZ");
                            else
                                sb.append(sampleRateAsNumber).append("HZ");
                        }

                        sb.append(' ');
                        String bitrate = header.getBitRate();
                        if (bitrate != null) {
                            // Only bitrate strings of 2 to 8 characters are shown, so a blank or
                            // very long value from the header is left out.
                            if (bitrate.length() > 1 && bitrate.length() < 9)
                                sb.append(bitrate).append("kbps ");
                        }

                        // The extension is everything after the last dot. With no dot, lastIndexOf
                        // gives -1, the substring starts at 0 and the whole path is upper-cased.
                        sb.append(track.path.substring(track.path.lastIndexOf('.') + 1, track.path.length()).toUpperCase());

                        return sb.toString();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return "";
    }
    /**
     * Builds the WHERE clause every MediaStore library query shares. With hide_short_tracks on
     * (the default) and the default duration it returns "duration > 20000 AND is_music != 0 AND
     * _data != '' AND _data NOT LIKE '%storage/emulated/legacy%'". With show_all_audio on, only
     * the duration clause is kept, or null when short tracks are not hidden.
     */
    public static String getBaseSelection(Context context) {
        String trackDuration = null;
        if (isHideShortTracks(context)) {
            trackDuration = MediaStore.Audio.Media.DURATION + " > " + getShortTrackDuration(context);
        }
        boolean showAllAudio = false;
        // A null context skips the preference read, so show_all_audio counts as false;
        // isHideShortTracks also returns false for null, which keeps getShortTrackDuration from
        // ever getting a null context.
        if (context != null) {
            showAllAudio = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_all_audio", false);
        }
        if (!showAllAudio) {
            if (trackDuration != null) {
                return trackDuration + " AND " +
                        MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " +
                        MediaStore.Audio.Media.DATA + " != ''" + " AND " +
                        MediaStore.Audio.Media.DATA + " NOT LIKE '%storage/emulated/legacy%'";
            } else {
                return MediaStore.Audio.Media.IS_MUSIC + " != 0" + " AND " +
                        MediaStore.Audio.Media.DATA + " != ''" + " AND " +
                        MediaStore.Audio.Media.DATA + " NOT LIKE '%storage/emulated/legacy%'";
            }
        } else {

            return trackDuration;
        }
    }
    /**
     * Wraps both parts in parentheses so an OR inside the caller's selection stays inside its own
     * group. Example: base B and "album_id IN (3,5)" give "(B) AND (album_id IN (3,5))". With no
     * base filter the selection is returned unchanged.
     */
    public static String addBaseSelection(Context context, String selection) {
        String baseSelection = getBaseSelection(context);
        if (baseSelection == null) {
            return selection;
        }
        return Utils.concat5Strings("(", baseSelection, ") AND (", selection, ")");
    }

    /**
     * Returns null for an empty list or a null context. A null album leaves 0 in its slot of the
     * id array. Both paths order the tracks by album name and then by track number.
     */
    public static ArrayList getTracksByAlbums(FragmentActivity context, ArrayList albums) {
        if (!BPUtils.isListEmpty(albums) && context != null) {
            long[] albumIds = new long[albums.size()];
            for (int i = 0; i < albums.size(); i++) {
                Album album = (Album) albums.get(i);
                if (album != null) {
                    albumIds[i] = album.id;
                }
            }

            String selection = BPUtils.joinIds(albumIds);

            if (LibraryDatabase.isEnabled(context)) {
                return LibraryDatabase.queryTracks(context,
                        Utils.concat3Strings(MediaStore.Audio.Media.ALBUM_ID + " IN (", selection, ")"), MediaStore.Audio.Media.ALBUM + "," +
                                MediaStore.Audio.Media.TRACK, null, null);
            } else {
                // Select tracks from albums
                selection = MediaStore.Audio.Media.ALBUM_ID + " IN (" + selection + ")";
                return queryTracks(context, selection, MediaStore.Audio.Media.ALBUM + "," +
                        MediaStore.Audio.Media.TRACK);
            }
        }
        return null;
    }

    /**
     * Returns null for an empty list or a null context. Every element is cast to Artist while its
     * id is collected, so a list of any other type fails before the query.
     */
    public static ArrayList getTracksByArtists(FragmentActivity context, ArrayList artists) {
        if (!BPUtils.isListEmpty(artists) && context != null) {
            long[] ids = new long[artists.size()];
            for (int i = 0; i < artists.size(); i++) {
                Artist item = (Artist) artists.get(i);
                if (item != null) {
                    ids[i] = item.id;
                }
            }

            String selection = BPUtils.joinIds(ids);
            String order = MediaStore.Audio.Media.ARTIST_KEY + "," +
                    MediaStore.Audio.Media.ALBUM + "," + MediaStore.Audio.Media.TRACK;

            // On the database path, the column to match is picked from the runtime type of the
            // first element alone: ArtistItem matches artist ids, AlbumItem matches
            // album_artist_id ordered by album_artist_key, GenreItem matches composer_id ordered
            // by composer. Any other type sends a null selection and order.
            if (LibraryDatabase.isEnabled(context)) {
                if (artists.get(0) instanceof ArtistItem) {
                    selection = Utils.concat3Strings(MediaStore.Audio.Media.ARTIST_ID + " IN (", selection, ")");
                } else if (artists.get(0) instanceof AlbumItem) {
                    selection = Utils.concat3Strings("album_artist_id IN (", selection, ")");
                    order = "album_artist_key," +
                            MediaStore.Audio.Media.ALBUM + "," + MediaStore.Audio.Media.TRACK;
                } else if (artists.get(0) instanceof GenreItem) {
                    selection = Utils.concat3Strings("composer_id IN (", selection, ")");
                    order = MediaStore.Audio.Media.COMPOSER + "," +
                            MediaStore.Audio.Media.ALBUM + "," + MediaStore.Audio.Media.TRACK;
                } else {
                    selection = null;
                    order = null;
                }
                return LibraryDatabase.queryTracks(context, selection, order, null, null);
            } else {
                // Select Tracks by Artist
                selection = MediaStore.Audio.Media.ARTIST_ID + " IN (" + selection + ")";
                return queryTracks(context, selection, MediaStore.Audio.Media.ARTIST_KEY + "," +
                        MediaStore.Audio.Media.ALBUM + "," + MediaStore.Audio.Media.TRACK);
            }
        }
        return null;
    }

    /**
     * Returns null when the context or the selection is null, and an empty list when the query
     * fails. Only _ID is fetched; each id then goes through getTrackById, which serves cached
     * tracks and runs one extra query for each uncached id. Ids that cannot be resolved are
     * dropped.
     */
    public static ArrayList queryTracks(Context context, String selection, String order) {
        if (context != null && selection != null) {
            selection = addBaseSelection(context, selection);

            String[] cursor_cols = new String[]{
                    MediaStore.Audio.Media._ID
            };

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = queryMedia(context, cursor_cols, selection, null, order);
            if (cursor == null) {
                return new ArrayList(0);
            }
            ArrayList tracks = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Track track = getTrackById(context, id);
                if (track != null) {
                    tracks.add(track);
                }
            }
            cursor.close();
            return tracks;
        } else {
            return null;
        }
    }

    /**
     * Maps track ids to their date added, or returns null when the tracks cannot be read.
     */
    public static LongSparseArray getDateAddedMap(Context context) {
        // Ordering by _ID makes the keys arrive in ascending order, which is the case
        // LongSparseArray.append handles by adding at the end instead of doing a binary insert.
        LongSparseArray trackDateAdded = null;
        Cursor cursor = null;
        try {
            cursor = queryMedia(context,
                    new String[]{BaseColumns._ID, MediaStore.Audio.Media.DATE_ADDED}
                    , null, null, BaseColumns._ID);

            if (cursor != null) {
                trackDateAdded = new LongSparseArray(cursor.getCount());
                while (cursor.moveToNext()) {
                    trackDateAdded.append(cursor.getLong(0), cursor.getLong(1));
                }
            }
        } catch (SQLiteException e) {
            BPUtils.reportError(e);
            return null;
        } catch (SecurityException e) {
            return null;
        } catch (Throwable e) {
            BPUtils.reportError(e);
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return trackDateAdded;
    }

    /**
     * Only the first recognition result is used. The toast tells the user whether playFromSearch
     * found something to play for it.
     */
    public static void playFromVoiceSearch(AppCompatActivity context, Intent intent) {
        if (intent != null) {
            try {
                ArrayList results = intent.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);

                if (results != null && !results.isEmpty()) {
                    if(LibraryHelper.playFromSearch(context, (String) results.get(0))) {
                        BPUtils.showToast(context, context.getString(R.string.playing_x, results.get(0)), Toast.LENGTH_SHORT);
                    } else {
                        BPUtils.showToast(context, context.getString(R.string.cannot_play_music) +
                                "\n" + ((String) results.get(0)), Toast.LENGTH_SHORT);
                    }
                }
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
    }



    public static boolean isHideShortTracks(Context context) {
        if (context != null) {
            // Hiding short tracks is on by default, so a fresh install filters them out in
            // getBaseSelection.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_short_tracks", true);
        } else {
            return false;
        }
    }


    /**
     * Builds a sort and section key. "<unknown>" maps to the single control character \1, which
     * sorts below any letter. Otherwise the title is trimmed, lower-cased and loses a leading
     * article: "The Beatles" gives "beatles". Null gives null.
     */
    public static String normalizeSortKey(final String title) {
        String normalizedString;
        if (title != null) {
            if (title.equals("<unknown>")) {
                return "\1";
            } else {

                normalizedString = title.trim().toLowerCase();

                // The three prefix checks run in order and can chain: "the a song" loses "the "
                // and then "a ", leaving "song".
                if (normalizedString.startsWith("the ")) {
                    normalizedString = normalizedString.substring(4, normalizedString.length());
                }
                if (normalizedString.startsWith("an ")) {
                    normalizedString = normalizedString.substring(3, normalizedString.length());
                }
                if (normalizedString.startsWith("a ")) {
                    normalizedString = normalizedString.substring(2, normalizedString.length());
                }
            }
        } else {
            return null;
        }
        // A trailing article after a comma is cut from the last comma onward: "beatles, the"
        // becomes "beatles".
        if (normalizedString.endsWith(", the") || normalizedString.endsWith(",the") ||
                normalizedString.endsWith(", an") || normalizedString.endsWith(",an") ||
                normalizedString.endsWith(", a") || normalizedString.endsWith(",a")) {
            normalizedString = normalizedString.substring(0, normalizedString.lastIndexOf(','));
        }
        // Strips brackets, quotes, periods, commas, question and exclamation marks: "(what's) up?"
        // becomes "whats up". A title made only of these characters ends up as the empty string.
        normalizedString = normalizedString.replaceAll("[\\[\\]\\(\\)\"'.,?!]", "").trim();
        if (normalizedString.length() > 0) {
            return normalizedString;
        } else {
            return "";
        }
    }

    public static void handleClick(final FragmentActivity context, TrackListAdapter adapter,
                                   int position, int headerCount) {
        if(position >= headerCount && adapter!=null && context !=null)
        {
            // The whole adapter list is used as the playable range, starting after the header
            // rows.
            handleClickAction(context, adapter, position, headerCount, adapter.songs.size());
        }
    }

    /**
     * Runs the row action chosen by the clickAction preference: 0 plays from the row, 1 plays
     * next, 2 queues, 3 adds to favorites, 4 shows media info, 5 asks to delete, 6 shares, 7 adds
     * to a playlist, 8 plays only this track, 9 shows tag info. Rows inside the header, a null
     * adapter or a null context return false. Exceptions are reported and return false.
     */
    public static boolean handleClickAction(final FragmentActivity context, TrackListAdapter adapter,
                                     int position, int headerCount, int numItems) {

        if(position >= headerCount && adapter!=null && context !=null) {
            Track track;
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                int clickAction = prefs.getInt("clickAction", 0);
                if (clickAction == 0) {
                    if (playFromRow(context, adapter, position, headerCount, numItems)) {
                        return true;
                    }
                }
                else if (clickAction == 1) {
                    // The raw list position is passed to the adapter; the header offset is applied
                    // only by playFromRow.
                    track = adapter.getItem(position);
                    if (track != null) {
                        PlaybackController.PlaybackController.playNext(track);
                        PlaybackController.PlaybackController.notifyChanged();
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(context,
                                context.getString(R.string.Next_Track) + " " + track.title,
                                Style.INFO).show();
                        return true;
                    }
                }
                else if (clickAction == 2) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        PlaybackController.PlaybackController.queueTrack(track);
                        PlaybackController.PlaybackController.notifyChanged();
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(context,
                                context.getString(R.string.X_Queued, track.title),
                                Style.INFO).show();
                        return true;
                    }
                }
                else if (clickAction == 3) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        // A track that is already a favorite is left as it is, and the click still
                        // counts as handled.
                        boolean isFavorite = LibraryQueries.isFavorite(context, track);
                        if (!isFavorite) {
                            LibraryQueries.addTrackToFavorites(context, track);
                            return true;
                        } else {
                            return true;
                        }
                    }
                }
                else if (clickAction == 5) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        MediaDialogs.showDeleteDialog(context, track);
                        return true;
                    }
                }
                else if (clickAction == 4) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        MediaDialogs.showMediaInfoFragment(context, track);
                        return true;
                    }
                }
                else if (clickAction == 6) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        shareTrack(context, track);
                        return true;
                    }
                }
                else if (clickAction == 7) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        MediaDialogs.showAddToPlaylistDialog(context, track);
                        return true;
                    }
                }
                else if (clickAction == 8) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        playTrackOnly(context, track);
                        return true;
                    }
                }
                else if (clickAction == 9) {
                    track = adapter.getItem(position);
                    if (track != null) {
                        MediaDialogs.showTrackTagInfo(context, track);
                    }
                    return true;
                }

                // Any custom click action counts as handled
                if (clickAction != 0) {
                    return true;
                }

            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
        return false;
    }


    /**
     * Rebuilds the queue from the rows headerCount..numItems-1 and plays the row at position.
     * Returns false when the adapter holds no rows.
     */
    public static boolean playFromRow(final FragmentActivity context, TrackListAdapter adapter,
                                      int position, int headerCount, int numItems) {
        // The emptiness check covers the whole adapter list, not just the chosen range. Tracks are
        // prepended from the last row back to headerCount, so the queue keeps the list order.
        List queue = adapter.songs;
        if (!queue.isEmpty()) {
            final PlaybackController pc = PlaybackController.PlaybackController;
            pc.clearQueue();

            // Shuffle is turned off for the rebuild and then restored, so the user's setting
            // survives the queue rebuild.
            int prev = pc.shuffleMode;
            pc.setShuffleMode(0);
            for (int i = numItems - 1; i >= headerCount; i--) {
                pc.prependTrack((Track) queue.get(i));
            }
            BPUtils.openNowPlayingIfNeeded(context);
            // Moves to the clicked row counted from the first queued row: with headerCount 1 and
            // position 3, advance gets 3.
            pc.advance(position - headerCount + 1);
            pc.setShuffleMode(prev);
            pc.setPlaying(false);
            return true;
        }
        return false;
    }

    /** Replaces the queue with this one track and plays it. */
    public static boolean playTrackOnly(FragmentActivity context, Track track) {
        // Clears the queue first, so this track is the only one queued when play() is called.
        PlaybackController pc = PlaybackController.PlaybackController;
        pc.clearQueue();
        pc.queueTrack(track);
        BPUtils.openNowPlayingIfNeeded(context);
        return pc.play();
    }

    /** Queues the rows start..end-1 of the list and plays the row at position. */
    public static boolean playTrackRange(FragmentActivity context, TrackListAdapter adapter,
                                         int position, int start, int end) {
        // Rejects a position outside the half-open range start to end-1; with start 2 and end 10,
        // position 1 or 10 returns false. Errors from the rebuild are reported and give false.
        if (context == null || adapter == null || position < start || position >= end) {
            return false;
        }
        try {
            return playFromRow(context, adapter, position, start, end);
        } catch (Throwable e) {
            BPUtils.reportError(e);
            return false;
        }
    }

    public static boolean playAt(FragmentActivity context, TrackListAdapter adapter, int position, int headerCount) {
        // The range runs from headerCount to the full list size, so every non-header row is
        // queued.
        return adapter != null && playTrackRange(context, adapter, position, headerCount, adapter.songs.size());
    }

    public static boolean playTracks(FragmentActivity context, TrackListAdapter adapter, int position, int headerCount) {
        return playAt(context, adapter, position, headerCount);
    }

    /**
     * Returns false for an empty list or on any error; a null adapter fails on its list access and
     * is reported the same way. The queue is rebuilt in list order with shuffle mode set to 0
     * before the shuffle request is applied.
     */
    public static boolean playAllTracks(FragmentActivity context, TrackListAdapter adapter, boolean shuffle) {
        try {
            PlaybackController pc = PlaybackController.PlaybackController;
            List queue = adapter.songs;
            if (queue != null && !queue.isEmpty()) {
                pc.clearQueue();
                pc.setShuffleMode(0);
                for (int i = queue.size() - 1; i >= 0; i--) {
                    pc.prependTrack((Track) queue.get(i));
                }
                if (shuffle) {
                    pc.setShuffle(false);
                } else {
                    // A toast needs a looper thread, so the plain-order notice only appears when
                    // this runs on the main thread.
                    if (BPUtils.isMainThread()) {
                        Toast.makeText(context, "Playing all Tracks in Normal order", Toast.LENGTH_SHORT).show();
                    }
                }
                BPUtils.openNowPlayingIfNeeded(context);

                // A running player restarts on the new queue; otherwise play() starts playback
                // fresh.
                if (pc.playing && !pc.isPlayerNull()) {
                    return pc.playFromStart();
                } else {
                    return pc.play();
                }
            } else {
                Crouton.showText(context, "No Tracks to play", Style.QUICKREMOVE);
            }
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return false;
    }

    /**
     * Handles a spoken or typed query. A leading "play " is removed whatever its case, so "Play
     * Yesterday" searches for "Yesterday". The words next, previous and pause each call
     * pausePlayback and return true. "shuffle play" plays the cached library shuffled and returns
     * true even when no library loads.
     */
    public static boolean playFromSearch(Context context, String query) {
        // "play <name>" searches the name.
        if (query != null && query.regionMatches(true, 0, "play ", 0, 5))
            query = query.substring(5);
        if ("next".equalsIgnoreCase(query)) {
            PlaybackController.PlaybackController.pausePlayback();
            return true;
        } else if ("previous".equalsIgnoreCase(query)) {
            PlaybackController.PlaybackController.pausePlayback();
            return true;
        } else if ("pause".equalsIgnoreCase(query)) {
            PlaybackController.PlaybackController.pausePlayback();
            return true;
        } else if ("shuffle play".equalsIgnoreCase(query)) {
            FolderEntry trackIndex = getCachedLibrary(context);
            if (trackIndex != null && trackIndex.tracks != null) {
                playTrackList(context, trackIndex.tracks, true);
            }
            return true;
        }

        List values;

        // Tracks are found in LibraryDatabase or, without it, through SearchAdapter ordered by
        // album key and then track number.
        if (LibraryDatabase.isEnabled(context)) {
            values = LibraryDatabase.queryItemTracks(query, context, true, true);
        } else {
            values = SearchAdapter.searchTracks(context, SearchAdapter.buildSearchQuery(context, query,
                    MediaStore.Audio.Media.ALBUM_KEY + " ASC, " + MediaStore.Audio.Media.TRACK), null);
        }

        if (!BPUtils.isListEmpty(values)) {
            PlaybackController pc = PlaybackController.PlaybackController;

            // A single match goes through playTrack and returns at once. Several matches replace
            // the queue in result order, and with shuffleMode 1 setShuffle(false) is called,
            // before history is notified and playback starts.
            if (values.size() == 1) {
                if(context instanceof FragmentActivity) {
                    BPUtils.openNowPlayingIfNeeded((FragmentActivity) context);
                }
                playTrack(context, (Track) values.get(0));
                return true;
            } else {
                pc.clearQueue();
                for (int i = 0; i < values.size(); i++) {
                    pc.appendTrack((Track) values.get(i));
                }
                if (pc.shuffleMode == 1) {
                    pc.setShuffle(false);
                }
            }
            pc.notifyHistory(false);
            pc.play();
            return true;
        }
        return false;
    }

    /**
     * Returns false for a null context or an empty list. Prepending from the last item back keeps
     * the order: [A, B, C] is prepended as C, then B, then A, so A, B, C end up in front of the
     * queue. The controller then refreshes its list, is marked playing and notifies listeners.
     */
    public static boolean enqueueTracks(Context context, List songs) {
        if (context != null && songs != null && !songs.isEmpty()) {
            PlaybackController pc = PlaybackController.PlaybackController;
            for (int i = songs.size() - 1; i >= 0; i--) {
                pc.prependTrack((Track) songs.get(i));
            }
            pc.refreshList();
            pc.setPlaying(true);
            PlaybackController.PlaybackController.notifyChanged();
            return true;
        }
        return false;
    }

    /**
     * Same queue rebuild as playAllTracks but for a plain list, with no toast and no now-playing
     * screen. A null context returns false silently; an empty list shows a "no tracks" toast.
     */
    public static boolean playTrackList(Context context, List list, boolean shuffle) {
        if (context != null) {
            if (!BPUtils.isListEmpty(list)) {
                PlaybackController pc = PlaybackController.PlaybackController;
                pc.clearQueue();
                pc.setShuffleMode(0);

                for (int i = list.size() - 1; i >= 0; i--) {
                    pc.prependTrack((Track) list.get(i));
                }
                if (shuffle) {
                    pc.setShuffle(false);
                }

                // A player already playing restarts on the new queue with playFromStart; otherwise
                // play() starts it.
                if (pc.playing && !pc.isPlayerNull()) {
                    return pc.playFromStart();
                } else {
                    return pc.play();
                }
            } else {
                BPUtils.showShortToast(context, R.string.No_Tracks_found);
            }
        }
        return false;
    }

    /**
     * Does nothing for a null track, a null context or a track without a path. With an empty queue
     * the track is set as next and play() starts it; with a non-empty queue playFromStart is used
     * after playNext.
     */
    public static void playTrack(Context context, Track track) {
        if (track != null && context != null && track.path != null) {
            PlaybackController pc = PlaybackController.PlaybackController;
            int length = pc.getQueueCount();
            if (length == 0) {
                pc.playNext(track);
                pc.play();
            }  else {
                pc.playNext(track);
                pc.playFromStart();
            }
        }
    }

    /**
     * Every exception, including one from a null context, is swallowed and gives null, so callers
     * must check for null. The caller owns the returned cursor and must close it.
     */
    public static Cursor queryMedia(Context context, String[] cols, String selection, String[] args, String sort) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                return cr.query(uri, cols, selection, args, sort);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Uses an id, title, artist, path, duration, album id, album and track number projection when
     * no columns are given. The selection goes to queryMedia as given; the preference filter is
     * not added to it here.
     */
    public static Cursor queryAudio(Context context, String sort, String[] cols, String selection) {
        getBaseSelection(context);

        Prefs.refreshTheme(context);
            if(cols == null) {
                cols = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.TRACK,

                };
            }

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            return LibraryHelper.queryMedia(context, cols, selection, null, sort);


    }

    /**
     * An unset current id of -1 makes getTrackById return null.
     */
    public static Track getNowPlayingTrack(Context context) {
        return getTrackById(context, PlaybackController.PlaybackController.currentTrackId);
    }

    /**
     * Uses the first character of the normalized key, upper-cased: "The Beatles" gives 'B'. A null
     * or fully stripped title gives a space.
     */
    public static char getSectionLetter(String title) {
        title = normalizeSortKey(title);
        if (title != null && title.length() > 0) {
            return Character.toUpperCase(title.charAt(0));
        }
        return ' ';
    }

    /**
     * Uses the softly held FolderEntry when it is still alive. The MediaStore path caches a fresh
     * load through loadLibrary.
     */
    public static FolderEntry getCachedLibrary(Context context) {
        // The MediaStore path stores its result in libraryCache through loadLibrary; the database
        // path returns whatever LibraryDatabase.loadTrackIndex gives.
        FolderEntry library;
        if (libraryCache != null && libraryCache.get() != null) {
            library = (FolderEntry) libraryCache.get();
        } else {
            if (LibraryDatabase.isEnabled(context)) {
                library = LibraryDatabase.loadTrackIndex(context);
            } else {
                library = loadLibrary(context);
            }
        }
        return library;
    }

    /**
     * Always loads fresh and never reads libraryCache; on the MediaStore path the new result still
     * replaces the cached one inside loadLibrary. Errors are reported and give null, as does a
     * null context.
     */
    public static FolderEntry getLibrary(Context context) {
        if (context != null) {
            if (LibraryDatabase.isEnabled(context)) {
                return LibraryDatabase.loadTrackIndex(context);
            }
            Prefs.refreshTheme(context);
            try {
                return loadLibrary(context);
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
            return null;
        }
        return null;
    }

    public static boolean isForceAzSort(Context context) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_az_sort", false);
        }
        return false;
    }

    /**
     * Draws random values between 40000 and about half of Integer.MAX_VALUE plus 40000, so the int
     * cast cannot overflow and the value is already positive. It retries until the id is not a key
     * in trackCache. The id is not inserted here, so it is unique only against the keys present
     * when checked.
     */
    public static int generateUniqueId() {
        synchronized (trackCache) {
            double r = Math.random() * Integer.MAX_VALUE * 0.5d;
            while (true) {
                int ri = (int) (r + 40000.0d);
                if (trackCache.get(ri) == null) {
                    return Math.abs(ri);
                }
                r = Math.random() * Integer.MAX_VALUE * 0.5d;
            }
        }
    }

    public static Track getUpcomingTrack(Context context) {
        if (context == null) {
            return null;
        }
        PlaybackController pc = PlaybackController.PlaybackController;
        long id = -1;
        // The queues are read under the controller lock so they are not changed mid-read. The
        // id is the next track, or with repeat on and no shuffle the track the queue wraps to.
        // It stays -1 when nothing is queued, and getTrackById then returns null.
        synchronized (pc.lock) {
            if (!pc.upcomingQueue.isEmpty()) {
                id = pc.upcomingQueue.peek().getId();
            } else if (pc.repeatMode != 0 && pc.shuffleMode != 1 && !pc.playedQueue.isEmpty()) {
                id = pc.playedQueue.get(0).getId();
            }
        }
        return getTrackById(context, id);
    }

    /**
     * The controller supplies the previous id; -1 gives null from getTrackById.
     */
    public static Track getPreviousTrack(Context context) {
        if (context == null) {
            return null;
        }
        PlaybackController pc = PlaybackController.PlaybackController;
        long id = pc.getPreviousId();
        return getTrackById(context, id);
    }

    /**
     * Returns up to limit albums, newest first by the date their tracks were added, or null on
     * error or when nothing is found.
     */
    public static List getRecentAlbums(Context context, int limit) {
        List results = null;
        if (!LibraryDatabase.isEnabled(context)) {
            try {
                // The LIMIT clause rides on the sort string, so only the 300 most recently added
                // tracks are scanned on the MediaStore path.
                Cursor mCursor = queryAudio(context,
                         MediaStore.Audio.Media.DATE_ADDED + " DESC limit 300",  new String[]{
                                 MediaStore.Audio.Media.ALBUM_ID
                         }, null);

                LongList sortedIds = new LongList();
                final LongSparseArray albumIds = new LongSparseArray();
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        long albumId = mCursor.getLong(0);
                        // Keeps the first appearance of each album id and stops at limit. Rows
                        // with album ids 7, 7, 3, 7, 9 and limit 2 give [7, 3].
                        if (albumIds.get(albumId) == null || !((Boolean) albumIds.get(albumId)).booleanValue()) {
                            albumIds.put(albumId, Boolean.TRUE);
                            sortedIds.add(albumId);
                            if (sortedIds.size >= limit) {
                                break;
                            }
                        }
                    }
                }
                if (mCursor != null) {
                    mCursor.close();
                }
                BPUtils.logObject("albumIds: " + albumIds);
                BPUtils.logObject("sortedIds: " + sortedIds);
                BPUtils.logObject("sortedIds: " + sortedIds);

                // getAlbumsByIds may return albums in another order, so each sorted id is matched
                // by a linear search. Matched albums are removed from the raw list, so later
                // searches scan fewer entries.
                List rawResults = LibraryQueries.getAlbumsByIds(sortedIds.toArray(), context);
                results = new ArrayList(rawResults.size());
                for (int idIndex = 0; idIndex < sortedIds.size; idIndex++) {
                    long id = sortedIds.get(idIndex);
                    Album album = null;
                    int i = 0;
                    int length = rawResults.size();
                    while (i < length) {
                        Album t = (Album) rawResults.get(i);
                        if (t.id == id) {
                            album = t;
                            break;
                        }
                        i++;
                    }
                    if (album != null) {
                        rawResults.remove(album);
                        results.add(album);
                    }
                }
            } catch (SQLException ignored) {
                return null;
            } catch (Throwable e) {
                BPUtils.reportError(e);
                return null;
            }
        } else {
            long[] ids;
            List<Album> albums;
            // The database path reads every track's album id newest first, without removing
            // duplicates. A repeated id finds nothing on its second lookup because its album was
            // already removed from the list, and the loop stops once limit albums are collected.
            Long[] temp = LibraryDatabase.queryIdColumn(context, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC", new String[] {MediaStore.Audio.Media.ALBUM_ID});
            if (!BPUtils.isArrayEmpty(temp) && (ids = new long[temp.length]) != null) {
                for (int i = 0; i < temp.length; i++) {
                    ids[i] = temp[i];
                }
                albums = LibraryDatabase.queryAlbumsById(context, ids, MediaStore.Audio.Albums.ALBUM);
                if (!BPUtils.isListEmpty(albums)) {
                    results = new ArrayList(albums.size());
                    for (int i = 0; i < ids.length; i++) {
                        long id = ids[i];
                        for (MediaItem2 item : albums) {
                            if (id == item.id) {
                                results.add(item);
                                albums.remove(item);
                                break;
                            }
                        }
                        if (results.size() >= limit) {
                            break;
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns an empty list for a null context and null when the MediaStore query fails. With
     * limit 20 the sort string becomes "date_added DESC limit 20". Each id is then resolved
     * through getTrackById, and ids that cannot be resolved are dropped.
     */
    public static List getRecentTracks(Context context, int limit) {
        if (context == null) {
            return Collections.EMPTY_LIST;
        }
        if (LibraryDatabase.isEnabled(context)) {
            return LibraryDatabase.queryTracks(context, null, MediaStore.Audio.Media.DATE_ADDED + " DESC", String.valueOf(limit), null);
        } else {
            try {
                Cursor mCursor = queryAudio(context,
                        String.format("%s limit " + limit, new Object[]{MediaStore.Audio.Media.DATE_ADDED + " DESC"}), new String[]{
                                MediaStore.Audio.Media._ID
                        }, null);
                ArrayList<Track> tracks = new ArrayList<>(limit + 2);
                while (mCursor != null && mCursor.moveToNext()) {
                    long id = mCursor.getLong(0);
                    Track track = getTrackById(context, id);
                    if (track != null) {
                        tracks.add(track);
                    }
                }
                if (mCursor != null) {
                    mCursor.close();
                }
                return tracks;
            } catch (SQLException ignored) {
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
            return null;
        }
    }

    /**
     * Turns the preference, held in seconds, into milliseconds by appending "000": "30" becomes
     * "30000". An empty value gives 20000. A value starting with "0", such as "0", is returned
     * unchanged, so the filter becomes "duration > 0". The context must be non-null.
     */
    public static String getShortTrackDuration(Context context) {
        String duration = PreferenceManager.getDefaultSharedPreferences(context).getString("short_track_duration", "20");
        if (BPUtils.isStringEmpty(duration)) {
            return "20000";
        }
        if (duration.startsWith("0")) {
            return duration;
        }
        return duration + "000";
    }

    /**
     * Returns null for a null path or context, and otherwise picks the lookup by whether
     * LibraryDatabase is enabled.
     */
    public static Track findTrack(Context context, String path) {
        if (path != null && context != null) {
            if (LibraryDatabase.isEnabled(context)) {
                return LibraryDatabase.findTrackRow(context, path);
            } else {
                return findTrackByPath(context, path);
            }
        }
        return null;
    }

    /**
     * First matches the whole path anywhere in DATA with a bound LIKE argument. When several rows
     * match, the loop keeps the last one.
     */
    public static Track findTrackByPath(Context context, String path) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] selectionArgs = new String[] { Utils.concat3Strings("%", path, "%") };
        String selection = MediaStore.Audio.Media.DATA + " LIKE ( ? )";
        Track track = null;

        Cursor cursor = queryMedia(context,  trackColumns, selection, selectionArgs, null);
        while (cursor != null && cursor.moveToNext()) {
            track = new Track(cursor.getLong(3),
                    cursor.getString(2), cursor.getString(0), cursor.getString(1),
                    cursor.getInt(7),cursor.getString(5), cursor.getLong(4),
                    cursor.getInt(6));
        }
        if (cursor != null) {
            cursor.close();
        }
        if(track!=null) {
            return track;
        }

        // Try just the name of the file
        String p;
        // For the second try, an "http:" path is URL-decoded first so "%20" becomes a space. The
        // part from the last slash on, slash included, is then matched, so "/a/b/Song.mp3"
        // searches for "%/Song.mp3%". A path with no slash is used whole.
        if (path.startsWith("http:")) {
            try {
                p = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                p = path;
            }
        } else {
            p = path;
        }

        if (p.contains("/")) {
            p = BPUtils.escapeQuotes(p.substring(p.lastIndexOf('/'), p.length()));
        }

        selection = MediaStore.Audio.Media.DATA + " LIKE ?";
        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
         selectionArgs = new String[] {Utils.concat3Strings("%", p, "%")};

        cursor = queryMedia(context, trackColumns, selection, selectionArgs, null);
        while (cursor != null && cursor.moveToNext()) {
            track = new Track(cursor.getLong(3),
                    cursor.getString(2), cursor.getString(0), cursor.getString(1),
                    cursor.getInt(7),cursor.getString(5), cursor.getLong(4),
                    cursor.getInt(6));
        }
        if (cursor != null) {
            cursor.close();
        }
        return track;

    }

    /**
     * Returns null for -1. A cached track is returned even when the context is null. On the
     * database path the row comes from LibraryDatabase without being cached here.
     */
    public static Track getTrackById(Context context, long id) {
        if (id == -1) {
            return null;
        }
        Track res = (Track) trackCache.get(id);

        if(res!=null) {
            return res;
        }

        if (context == null) {
            return null;
        }

        try {
            if(LibraryDatabase.isEnabled(context)) {
                return LibraryDatabase.queryTrackRow(context, id);
            }

            // If several rows matched, the last one would win. A found track is cached and a miss
            // is recorded in missingIds, each under its own lock. Storage and permission errors
            // give null silently; other failures are reported.
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    trackColumns, "_id = " + id, null, null);

            if(cursor!=null) {
                while(cursor.moveToNext()) {
                    res = new Track(cursor.getLong(3),
                            cursor.getString(2), cursor.getString(0), cursor.getString(1),
                            cursor.getInt(7),cursor.getString(5), cursor.getLong(4),
                            cursor.getInt(6));
                }
            }
            if(cursor!=null) {
                cursor.close();
            }

            if(res==null){
              synchronized (missingIds) {
                    missingIds.put(id, Boolean.TRUE);
                }
            }
            else {
                synchronized (trackCache) {
                    trackCache.put(id, res);
                }
            }
            return res;
        } catch (SQLiteException | SecurityException ignored) {
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return null;
    }


    /**
     * Always queries MediaStore, skipping both trackCache and LibraryDatabase, and caches nothing.
     * A null context fails inside the try and is reported, giving null.
     */
    public static Track queryTrackById(Context context, long id) {
        try {
            Track res = null;
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    trackColumns, "_id = " + id, null, null);

            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    res = new Track(cursor.getLong(3),
                            cursor.getString(2), cursor.getString(0), cursor.getString(1),
                            cursor.getInt(7),cursor.getString(5), cursor.getLong(4),
                            cursor.getInt(6));
                }
                cursor.close();
            }
            return res;
        } catch (SQLiteException | SecurityException ignored) {
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return  null;
    }



    /**
     * Ids that getTrackById could not find in MediaStore; emptied by clearLibraryCache. trackCache
     * maps ids to Track objects, is written under its own lock in this class, and loses entries
     * only in deleteTracks, never through the clear methods.
     */
    public static final LongSparseArray missingIds = new LongSparseArray();
    public static final LongSparseArray trackCache = new LongSparseArray(1024);
    // name callers use for trackCache
    public static final LongSparseArray cache = trackCache;

    /**
     * Loads the MediaStore library into a FolderEntry with Track.SHUFFLE_ALL at index 0, and caches it
     * softly. Returns null when there are no rows or on error.
     */
    public static FolderEntry loadLibrary(Context context) {
        // Returns null for a null context.
        FolderEntry library = null;
        if (context == null) {
            return null;
        }
        try {
            String selection = getBaseSelection(context);
            String[] cols = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.TRACK
            };

            // The saved sort for the "Library" list is used unless force_az_sort is on, which
            // switches to plain title ascending.
            String sortOrder = LibraryQueries.getTrackSortOrder(context, "Library", MediaStore.Audio.Media.TITLE_KEY);
            if (isForceAzSort(context)) {
                sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
            }
            // Section letters are built only for title-based orders, because only then do tracks
            // with the same first letter sit next to each other.
            boolean useSections = sortOrder.equals(MediaStore.Audio.Media.TITLE_KEY) ||
                    sortOrder.equals(MediaStore.Audio.Media.TITLE_KEY + " DESC") ||
                    sortOrder.equals(MediaStore.Audio.Media.TITLE_KEY + " ASC") ||
                    sortOrder.equals(MediaStore.Audio.Media.TITLE + " DESC") ||
                    sortOrder.equals(MediaStore.Audio.Media.TITLE + " ASC");

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = queryMedia(context, cols, selection, null, sortOrder);

            if (cursor != null) {
                ArrayList trackList = null;
                List sectionList = null;

                cursor.moveToFirst();

                // An empty result is closed and gives null without touching libraryCache.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                }

                trackList = new ArrayList(cursor.getCount() + 1);

                if (useSections) {
                    sectionList = new ArrayList(60);

                }

                library = new FolderEntry();
                // Row positions start at 1 because index 0 of the finished list will hold
                // Track.SHUFFLE_ALL.
                int p = 1;

                // The whole scan holds the trackCache lock, so other cache writers wait until
                // every row is cached.
                synchronized (trackCache) {
                    long lastSectionAdded = '?';

                    while (true) {

                        String name = cursor.getString(1);
                        long id = cursor.getLong(0);
                        String path = cursor.getString(3);
                        String artist = cursor.getString(2);
                        int trackDuration = cursor.getInt(4);
                        String album = cursor.getString(6);
                        long aid = cursor.getLong(5);
                        int trackNumber = cursor.getInt(7);

                        Track track = new Track(id, path, name, artist, trackDuration, album, aid,
                                trackNumber);

                        trackList.add(track);
                        trackCache.put((int) track.id, track);

                        // Example: titles Abba, Alpha, Beta at rows 1 to 3 give sections ["A",
                        // "B"], trackToSection {0:0, 1:0, 2:0, 3:1} and sectionToTrack {0:0, 1:3}.
                        // The header at 0 belongs to the first section, and each later section
                        // points at its first row.
                        if (useSections) {

                            char sectionName = getSectionLetter(name);
                            if (p == 1) {
                                library.trackToSection.put(0, 0);
                            }

                            if (sectionName != lastSectionAdded) {
                                sectionList.add(String.valueOf(sectionName));
                                if (p == 1) {
                                    // If this is the first section, first track should also map to 0
                                    library.sectionToTrack.put(sectionList.size() - 1, 0);
                                } else {
                                    library.sectionToTrack.put(sectionList.size() - 1, p);
                                }

                                lastSectionAdded = sectionName;
                            }
                            library.trackToSection.put(p, sectionList.size() - 1);
                        }
                        if (cursor.moveToNext()) {
                            p++;
                        } else {
                            break;
                        }
                    }
                }

                cursor.close();

                if(trackList.size()>0) {
                    // Inserting the shuffle entry at index 0 shifts every track by one, which is
                    // what the 1-based row positions in the section maps expect.
                    trackList.add(0, Track.SHUFFLE_ALL);
                }

                library.tracks = trackList;
                if (useSections) {
                    library.sectionLetters = sectionList.toArray();
                } else {
                    library.sectionLetters = new Object[0];
                }

                // The new index replaces the softly held one that getCachedLibrary reads.
                libraryCache = new SoftReference(library);
                return library;
            }

        } catch (SQLException ignored) {
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        return null;
    }


    /**
     * Sets the is_ringtone flag on the track's MediaStore row, addressed by its content URI and
     * id. A failure is reported and shows a generic error. Null arguments do nothing.
     */
    public static void setAsRingtone(FragmentActivity context, Track track) {
        if (context != null && track != null) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    track.id);
            try {
                ContentValues cv = new ContentValues(2);
                cv.put("is_ringtone", "1");
                resolver.update(uri, cv, null, null);
            } catch (Throwable e) {
                BPUtils.reportError(e);
                BPUtils.showUnknownError(context);
            }
        }
    }

    /**
     * Sets both the notification and alarm flags on the row. A provider that rejects the update
     * makes this return quietly; other exceptions propagate, and the context must be non-null.
     */
    public static void markAsNotificationTone(long id, FragmentActivity context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        try {
            ContentValues cv = new ContentValues(2);
            cv.put("is_notification", "1");
            cv.put("is_alarm", "1");
            resolver.update(uri, cv, null, null);
        } catch (UnsupportedOperationException ignored) {
            return;
        }
        Cursor c = LibraryHelper.queryMedia(context,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE
                }, MediaStore.Audio.Media._ID + "=" + id,
                null, null);

        if (c != null) {
            c.close();
        }
    }

    /// Sharing Library Tracks ///

    public static void shareNowPlaying(final FragmentActivity context) {
        // Shows a toast when nothing is playing. The text names the title and artist. With
        // share_include_image on (the default), the album cover is attached as a JPEG; otherwise
        // only text is sent. Any failure is reported and shows an error toast.
        if (context != null) {
            Track track = getNowPlayingTrack(context);
            if (track == null) {
                BPUtils.showShortToast(context, R.string.Track_not_found);
                return;
            }
            final String subject = "#NowPlaying " + track.title + " - " + track.artist +
                    "\n #BlackPlayer";

            try {

                Uri albumArtUri = ContentUris.withAppendedId(AlbumArtHelper.albumArtUri,
                        track.albumId);

                AlbumArtHelper.getDataPath(context, albumArtUri);

                if (BPUtils.sdkAtLeast26 && Build.VERSION.SDK_INT >= 24) {
                    try {
                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                        m.invoke(null);
                    } catch (Exception e) {
                        BPUtils.reportError(e);
                    }
                }

                // The grid default artwork is the fallback when the album has no cover, so a
                // bitmap is always there to compress.
                FilteredBitmapDrawable largeArt = DefaultArtCache.getAlbumGridArt(context);

                Drawable d = AlbumArtHelper.getLargeCoverDrawable(context, track.albumId, largeArt);


                Bitmap bitmapenter = BPUtils.getBitmapFromDrawable(d);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, subject);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                boolean includeImage = prefs.getBoolean("share_include_image", true);

                if (includeImage) {
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Now Playing");
                    sharingIntent.setType("image/jpeg");

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmapenter.compress(Bitmap.CompressFormat.JPEG, 100, stream);


                    File root = Environment.getExternalStorageDirectory();

                    // The cover goes to the external storage root, named after the album id; an
                    // older file is deleted first. If writing fails the error is reported and the
                    // URI is still attached.
                    File dir = new File(root + File.separator + "NowPlaying cover-" + track.albumId + ".jpg");

                    try {
                        if (dir.exists()) {
                            dir.delete();
                        }
                        dir.createNewFile();

                        FileOutputStream fout = new FileOutputStream(dir);
                        fout.write(stream.toByteArray());
                        fout.close();
                    } catch (IOException e) {
                        BPUtils.reportError(e);
                    }

                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dir));
                } else {
                    sharingIntent.setType("text/plain");
                }

                context.startActivity(Intent.createChooser(sharingIntent,
                        context.getString(R.string.abc_shareactionprovider_share_with)));
            } catch (Throwable e) {
                BPUtils.reportError(e);
                BPUtils.showShortToast(context, R.string.Error_Sharing_Track);
            }
        }
    }
    /**
     * A null context does nothing, and a null item shows a "not found" alert. The item is expanded
     * to its tracks, and shareTracks returns quietly when that list is empty or null.
     */
    public static void shareItem(final FragmentActivity context, MediaItem2 item) {
        if (context == null) return;
        if (item == null) {
            Crouton.cancelAllCroutons();
            Crouton.showText(context, R.string.Music_not_found, Style.ALERT);
            return;
        }
        try {
            ArrayList songs = getTracksForItem(context, item);
            shareTracks(songs, context);
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
    }
    /**
     * The file goes through the app's FileProvider authority, built from the package name plus a
     * fixed suffix. getUriForFile throws IllegalArgumentException for a file outside the
     * provider's configured paths, which lands in the catch and shows an error.
     */
    public static void shareTrack(Activity context, Track track) {
        if (track != null && context != null) {
            String path = track.path;

            if (path != null) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    if(BPUtils.sdkAtLeast26 && Build.VERSION.SDK_INT>=24) {
                       try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch(Exception e){
                            BPUtils.reportError(e);
                        }
                    }
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                            context.getApplicationContext()
                                    .getPackageName() + ".blackplayer.provider", track.getFile()));
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.abc_shareactionprovider_share_with)));
                } catch (Exception e) {
                    Crouton.cancelAllCroutons();
                    Crouton.showText(context, R.string.Error_Sharing_Track, Style.QUICKADD);
                    BPUtils.reportError(e);
                }
            }
        }
    }

    /**
     * Returns false for an empty list or a null context, and true once the send activity has
     * started. The send intent is started without a chooser.
     */
    public static boolean shareTracks(List tracks, Activity context) {
        if (BPUtils.isListEmpty(tracks) || context == null) {
            return false;
        }
        try {
            if (BPUtils.sdkAtLeast26 && Build.VERSION.SDK_INT >= 24) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    BPUtils.reportError(e);
                }
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            sendIntent.setType("application/*");

            ArrayList<Uri> trackUris = new ArrayList();

            for(Object track : tracks) {
                File f = ((Track) track).getFile();
                try {
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                            .getPackageName() + ".blackplayer.provider", f);
                    trackUris.add(uri);
                } catch (IllegalArgumentException e) {
                    Uri uri = Uri.fromFile(f);
                    trackUris.add(uri);
                    BPUtils.reportError(e);
                }

            }


            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, trackUris);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            Crouton.cancelAllCroutons();
            Crouton.showText(context, R.string.Error_Sharing_Track, Style.ALERT);
            BPUtils.reportError(e);
            return false;
        }
        return true;
    }

    /**
     * A null file only shows a toast. There is no try here, so a FileProvider rejection or a
     * missing target activity propagates to the caller.
     */
    public static void shareFile(File f, BaseSettingsActivity context) {
        if (f == null) {
            BPUtils.showShortToast(context, R.string.Error_unknown);
        } else {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    context.getApplicationContext()
                            .getPackageName() + ".blackplayer.provider", f));
            share.setType("application/*");

            context.startActivity(share);
        }
    }



    /**
     * On API 30 and up, the system asks the user to confirm the deletion, with the result arriving
     * under request code 434. On API 29 the URIs are deleted directly; the first URI that raises
     * RecoverableSecurityException stops the loop and launches the permission request under the
     * same code, so later URIs are not tried. Older versions delete directly.
     */
    public static void deleteMediaUris(Activity activity, Uri[] uris) throws IntentSender.SendIntentException {
        final ContentResolver resolver = activity.getContentResolver();

        if(Build.VERSION.SDK_INT >= 30) {
            ArrayList<Uri> urisList = new ArrayList<>();

            Collections.addAll(urisList, uris);
            PendingIntent pi = MediaStore.createDeleteRequest(resolver, urisList);
            activity.startIntentSenderForResult(pi.getIntentSender(), 434, null, 0, 0, 0, null);

        } else {
            if(Build.VERSION.SDK_INT == 29) {
                try {
                    for (Uri uri : uris) {
                        resolver.delete(uri, null, null);
                    }
                } catch (RecoverableSecurityException securityException) {
                    // Ask the user to grant access to the files
                    PendingIntent pi = securityException.getUserAction().getActionIntent();
                    activity.startIntentSenderForResult(pi.getIntentSender(), 434,
                            null, 0, 0, 0, null);
                }
            } else {
                for(Uri uri : uris) {
                    resolver.delete(uri, null, null);
                }
            }
        }

    }

    public static int deleteTracks(Context context, List tracks) {
        if (tracks != null && !tracks.isEmpty() && context != null) {
            for (int i = 0; i < tracks.size(); i++) {
                try {
                    synchronized (trackCache) {
                        trackCache.remove((int) ((Track) tracks.get(i)).id);
                    }
                    PlaybackController.PlaybackController.removeEntry((TrackEntry) tracks.get(i));
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }

            }
            int result = deleteTrackFiles(context, (Track[]) tracks.toArray(new Track[tracks.size()]), null);
            context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
            PlaybackController.PlaybackController.refreshList();
            clearLibraryCache();

            return result;
        } else {
            return RESULT_ERROR;
        }
    }

    /**
     * Returns the number of files deleted when it is above 0. Otherwise it returns RESULT_NONE,
     * RESULT_STORE_NOT_DELETED when the MediaStore delete removed no row, RESULT_FILE_NOT_DELETED
     * when a plain file delete failed, or RESULT_ERROR for bad input or cancellation. Example:
     * three tracks with two files removed returns 2.
     */
    public static int deleteTrackFiles(Context context, Track[] tracks, EventDispatcher d) {
        int result = LibraryHelper.RESULT_NONE;

        if (context != null && tracks != null && tracks.length != 0) {

            ContentResolver resolver = context.getContentResolver();

            tracks.toString();

            if (LibraryDatabase.isEnabled(context)) {
                result = LibraryDatabase.deleteTrackRows(context, tracks);
            } else {
                // Rows are removed with one "_id IN (...)" statement before any file is touched;
                // null entries add no id.
                try {
                    StringBuilder where = new StringBuilder();
                    where.append(MediaStore.Audio.Media._ID + " IN (");
                    for (int i = 0; i < tracks.length; i++) {
                        MediaItem2 track = tracks[i];
                        if (track != null) {
                            where.append(track.id);
                            if (i < tracks.length - 1) {
                                where.append(",");
                            }
                        }
                    }
                    where.append(")");

                    int u = resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null);
                    if (u <= 0) {
                        result = RESULT_STORE_NOT_DELETED;
                    }
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
            }

            /* delete files */
            int rfiles = 0;

            // The document-file route is used only when the SAF preference and LibraryDatabase are
            // both enabled.
            boolean useSaf = Prefs.useSaf(context) && LibraryDatabase.isEnabled(context);

            int len = tracks.length;
            for (int i = 0; i < len; i++) {
                Track track = tracks[i];
                if (track != null) {
                    // With a dispatcher, its task is checked for cancellation before each track. A
                    // cancel returns RESULT_ERROR, but rows and files already deleted stay
                    // deleted. Progress is published as position out of total, so the second of
                    // five tracks shows 2 of 5 with "title - artist".
                    if (d != null) {
                        DeleteTracksTask task = (DeleteTracksTask) d.task;
                        if (task.isCancelled()) {

                            return RESULT_ERROR;
                        }

                        String msg = track.title + " - " + track.artist;
                        task.max = len;
                        task.progress = i + 1;
                        task.progressMessage = msg;
                        DeleteTracksTask.publish(task, new Void[]{null});
                    }

                    if (useSaf) {
                        DocumentFile fileToDelete = track.getDocumentFile(context);

                        Objects.toString(fileToDelete);

                        if (fileToDelete != null && !fileToDelete.isDirectory()) {
                            if (fileToDelete.delete()) {
                                rfiles++;

                                fileToDelete.getName();
                            }
                        }
                    } else {
                        File fileToDelete = track.getFile();
                        if (fileToDelete != null && !fileToDelete.isDirectory()) {
                            try {
                                // A matching document file is tried first; if none is found or its
                                // delete fails, a plain File.delete follows. A SecurityException
                                // is reported and the track counts neither as deleted nor as
                                // failed.
                                DocumentFile df = TagEditorFragment.findDocumentFile(context, fileToDelete, false);
                                Objects.toString(df);

                                if (df != null && !df.isDirectory() && df.delete()) {
                                    rfiles++;
                                    df.getName();
                                } else {
                                    if (!fileToDelete.delete()) {
                                        result = RESULT_FILE_NOT_DELETED;
                                    } else {
                                        rfiles++;
                                    }
                                }

                            } catch (SecurityException ex) {
                                BPUtils.reportError(ex);
                            }
                        }
                    }
                }
            }
            if (rfiles > 0) {
                return rfiles;
            }
        } else {
            return LibraryHelper.RESULT_ERROR;
        }
        return result;
    }

    /**
     * Tracks are appended in list order. Emptiness is read before the append, so the controller is
     * marked playing only when the queue had nothing upcoming; listeners are notified either way.
     * Returns false for a null context or an empty list.
     */
    public static boolean appendTracks(Context context, List songs) {
        if (context != null && songs != null && !songs.isEmpty()) {
            boolean empty = PlaybackController.PlaybackController.upcomingQueue.size == 0;

            PlaybackController pc = PlaybackController.PlaybackController;
            for (int i = 0, size = songs.size(); i < size; i++) {
                pc.appendTrack((Track) songs.get(i));
            }
            pc.refreshList();

            if (empty) {
                pc.setPlaying(true);
            }
            PlaybackController.PlaybackController.notifyChanged();
            return true;
        }
        return false;
    }

    // Names callers use for the methods above.

    public static ArrayList getArtistTracks(FragmentActivity context, ArrayList artists) { return getTracksByArtists(context, artists); }
    public static ArrayList getAlbumTracks(FragmentActivity context, ArrayList albums) { return getTracksByAlbums(context, albums); }
    public static String buildSelection(Context context, String selection) { return addBaseSelection(context, selection); }
    public static void clearCache() { clearCaches(); }
    public static void reset() { clearCaches(); }
    public static boolean hideShortTracks(Context context) { return isHideShortTracks(context); }
    /**
     * Both typeface getters hand off to TypefaceLoader, whose cache clearAllCaches drops.
     */
    public static Typeface getLightTypeface(Context context) { return TypefaceLoader.getLightTypeface(context); }
    public static Typeface getBoldTypeface(Context context) { return TypefaceLoader.getBoldTypeface(context); }
    public static void setAsNotification(long id, FragmentActivity context) { markAsNotificationTone(id, context); }
    public static boolean share(List tracks, Activity context) { return shareTracks(tracks, context); }
    public static void showPlaylistPicker(FragmentActivity context, Track track) { MediaDialogs.showAddToPlaylistDialog(context, track); }
    public static boolean addTracksToFavorites(List tracks, Context context) { return LibraryQueries.addTracksToFavorites(context, tracks); }
    public static boolean play(Context context, List tracks, boolean shuffle) { return playTrackList(context, tracks, shuffle); }
    public static boolean playTracks(Context context, List tracks, boolean shuffle) { return playTrackList(context, tracks, shuffle); }
    public static boolean playAll(Context context, List tracks, boolean shuffle) { return playTrackList(context, tracks, shuffle); }
    /**
     * playAll and shuffleAll both pass the caller's shuffle flag on unchanged, so shuffleAll does
     * not force shuffling.
     */
    public static boolean playAll(FragmentActivity context, TrackListAdapter adapter, boolean shuffle) { return playAllTracks(context, adapter, shuffle); }
    public static boolean shuffleAll(FragmentActivity context, TrackListAdapter adapter, boolean shuffle) { return playAllTracks(context, adapter, shuffle); }
    public static boolean playNext(Context context, List tracks) { return enqueueTracks(context, tracks); }
    public static boolean playNextTracks(Context context, List tracks) { return enqueueTracks(context, tracks); }
    public static boolean queueTracks(Context context, List tracks) { return appendTracks(context, tracks); }
    public static boolean addToQueue(Context context, List tracks) { return appendTracks(context, tracks); }

    /**
     * Tracks under the folder saved as default_music_folder, or the whole library when none is
     * set. Returns null when the library cannot be loaded.
     */
    public static FolderEntry getDefaultFolder(Context context) {
        // Without a saved folder, or when no library loads, the library is returned as it is.
        FolderEntry library = getCachedLibrary(context);
        String folder = PreferenceManager.getDefaultSharedPreferences(context).getString("default_music_folder", null);
        if (library == null || library.tracks == null || folder == null) {
            return library;
        }
        // Only tracks are filled in the new entry; its section fields keep FolderEntry's defaults.
        // Matching is a plain string prefix test, so a folder of "/Music" also matches paths under
        // "/Music2".
        FolderEntry entry = new FolderEntry();
        entry.tracks = new ArrayList();
        for (Object item : library.tracks) {
            if (item instanceof Track) {
                String data = ((Track) item).getData();
                if (data != null && data.startsWith(folder)) {
                    entry.tracks.add(item);
                }
            }
        }
        return entry;
    }
}
