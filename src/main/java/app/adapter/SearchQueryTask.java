/*
 * Runs one library search off the UI thread and hands the results to a SearchCallback. The mode
 * picks between two result sets: artists and albums, or playlists, genres and tracks. Each source
 * is read either from the app's own SQLite library database or from the MediaStore content
 * provider, depending on LibraryDatabase.isDatabaseEnabled. Context and list settings come from
 * the SearchAdapter, and the callback's cancelled flag is checked between queries so a stale
 * search stops early. Every search, including disabled or failed ones, posts a list, either empty
 * or holding headers, items and dividers in display order.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.media.Album;
import app.media.ArtistItem;
import app.media.Genre;
import app.media.Playlist;
import app.media.Track;
import app.ui5.TrackItem;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

/**
 * Queries the library in response to a user search and posts the results to a callback
 */
public final class SearchQueryTask implements Runnable {

    /** 0 searches artists and albums, any other value tracks, playlists and genres */
    public final int mode;
    /**
     * Supplies the Context and the ListSettings that decide which sections are queried, whether
     * headers are added and whether result counts are capped.
     */
    public final SearchAdapter searcher;
    /** Callback to submit results to */
    public final SearchCallback callback;
    
    /** Query to use */
    public final String query;
    public SearchQueryTask(SearchAdapter searcher, SearchCallback callback, String query, int mode) {
        this.mode = mode;
        this.searcher = searcher;
        this.query = query;
        this.callback = callback;
    }
    
    /**
     * Builds one LIKE pattern, runs the queries for the chosen mode and posts the result list
     * through the static SearchCallback helpers; it returns early without posting once
     * callback.cancelled is seen.
     */
    @Override
    public void run() {
        // the search text is bound as a LIKE argument instead of being written into the SQL
        final String like = "%" + query + "%";
        // Only mode 0 selects artists and albums; every other value, negative ones included, falls
        // to the default branch.
        switch (mode) {
            // Result order here is playlists, then genres, then tracks, each optionally preceded
            // by a header TrackItem.
            default: // MediaItems
            {
                final Context context = searcher.context;
                final ListSettings settings = searcher.settings;
                boolean enableTracks = settings.showTracks;
                boolean enableLists = settings.showPlaylists || settings.showGenres;
                // With both tracks and lists switched off nothing is queried, and an empty list is
                // still posted so the caller gets an answer.
                if (!enableTracks && !enableLists) {
                    SearchCallback.postMediaItems(callback, new ArrayList<>(0));
                    return;
                }
                // Kept open across the playlist and genre queries and read last, so each
                // cancellation return below closes it first.
                Cursor tracksCursor = null;
                if (enableTracks) {
                    try {
                        if (LibraryDatabase.isDatabaseEnabled(context)) {
                            // The same pattern is bound three times, so a query of "rock" (pattern
                            // "%rock%") matches a track whose title, artist or album contains
                            // "rock".
                            String where = "title LIKE ? OR artist LIKE ? OR album LIKE ?";

                            SQLiteOpenHelper h = LibraryDatabase.openDatabase(context);
                            // Without an open helper the search ends here with an empty result,
                            // before any playlist or genre query runs.
                            if (h == null) {
                                SearchCallback.postMediaItems(callback, new ArrayList<>(0));
                                return;
                            }
                            String SORT_ORDER;

                            Prefs.refreshTheme(context);

                            // Only row ids are fetched; full Track objects are built later, one id
                            // at a time.
                            String[] audioProj = {"id"};
                            String SORT = "title_key";
                            // Forced A to Z order sorts by the title text without case, instead of
                            // by title_key.
                            if (LibraryHelper.isForceAzSort(context))
                                SORT = "title COLLATE NOCASE COLLATE LOCALIZED ASC";
                            SORT_ORDER = SORT;

                            tracksCursor = h.getReadableDatabase().query("audio", audioProj, where, new String[]{like, like, like}, null, null, SORT_ORDER, null);
                        } else {
                            // The library's base selection is ANDed with the search terms in
                            // parentheses, so with a base "X" the clause becomes "X AND ( title
                            // LIKE ? OR artist LIKE ? OR album LIKE ? )" and the ORs cannot escape
                            // the base filter; with no base selection the terms stand alone.
                            String where = LibraryHelper.getBaseSelection(context);
                            boolean addWhere = where != null;
                            if (where == null)
                                where = "";
                            else
                                where += " AND ( ";

                            where += "title LIKE ? OR artist LIKE ? OR album LIKE ?";

                            if (addWhere)
                                where += " )";

                            String SORT_ORDER;
                            {
                                boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                                String SORT = "title_key";
                                if (LibraryHelper.isForceAzSort(context)) {
                                    SORT = MediaStore.Audio.Media.TITLE;
                                }
                                SORT_ORDER = SORT;
                            }
                            // On the provider path the id column is "_id", not "id" as in the app
                            // database, but both are read as column 0.
                            tracksCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{"_id"}, where, new String[]{like, like, like}, SORT_ORDER);
                        }
                    } catch (SQLiteException sqlIgnored) {
                        // Any failure while opening the track query ends the whole search with an
                        // empty list, so playlists and genres are not tried either.
                        SearchCallback.postMediaItems(callback, new ArrayList<>(0));
                        return;
                    } catch (Exception e) {
                        SearchCallback.postMediaItems(callback, new ArrayList<>(0));
                        return;
                    }
                }
                // Cancellation is checked after each source is queried; the track cursor is still
                // open at each of these points.
                if (callback.cancelled) {
                    if (tracksCursor != null)
                        tracksCursor.close();
                    return;
                }
                // A raw list because headers (TrackItem), Playlist, Genre and Track objects are
                // mixed in one list.
                ArrayList results = new ArrayList<>();
                if (settings.showPlaylists) {
                    Cursor playlistsCursor;
                    try {
                        if (LibraryDatabase.isDatabaseEnabled(context)) {
                            // Playlists match on name only, with the single bound pattern.
                            String where = "name LIKE ? ";
                            String[] PROJECTION = {"id", "name"};
                            String SORTORDER = "name COLLATE NOCASE COLLATE LOCALIZED";
                            SQLiteOpenHelper h = LibraryDatabase.openDatabase(context);
                            if (h != null) {
                                // Against the app database, ordering is case-insensitive and
                                // localized; the provider path below sorts by the plain NAME
                                // column.
                                playlistsCursor = h.getReadableDatabase().query("audio_playlists", PROJECTION, where, new String[]{like}, null, null, SORTORDER, null);
                            } else
                                playlistsCursor = null;
                        } else {
                            String where = "name LIKE ? ";
                            String[] PROJECTION = {"_id", "name"};
                            String SORTORDER = android.provider.MediaStore.Audio.Playlists.NAME;
                            playlistsCursor = context.getContentResolver().query(MediaStore.Audio.Playlists.getContentUri("external"), PROJECTION, where, new String[]{like}, SORTORDER);
                        }

                    } catch (SQLiteException e1) {
                        // A query failure posts an empty list and leaves the playlist section out;
                        // genres and tracks are still queried afterwards.
                        SearchCallback.postMediaItems(callback, new ArrayList<>());
                        playlistsCursor = null;
                    } catch (SecurityException secEx) {
                        SearchCallback.postMediaItems(callback, new ArrayList<>());
                        playlistsCursor = null;
                    }
                    if (playlistsCursor != null) {
                        // The header is added only when at least one row matched, so an empty
                        // section gets no heading.
                        if (playlistsCursor.getCount() > 0 && settings.showHeaders) {
                            String headerTitle = context.getString(R.string.Playlists_uppercase);
                            results.add(new TrackItem(headerTitle));
                        }
                        // Rows are walked by position from the first one up to getCount, with
                        // column 0 as id and column 1 as name in both projections.
                        playlistsCursor.moveToFirst();
                        for (int i = 0; i < playlistsCursor.getCount(); i++) {
                            Playlist playlist = new Playlist();
                            playlist.title = playlistsCursor.getString(1);

                            // The favorites playlist is recognised by its fixed title and left out
                            // unless the settings ask to show favorites.
                            if (playlist.title.equals("BlackPlayer Favorites")
                                    && !settings.showFavorites) {
                                // skip the favorites playlist
                            } else {
                                playlist.id = playlistsCursor.getInt(0);
                                results.add(playlist);
                            }
                            playlistsCursor.moveToNext();
                        }

                        // The playlist cursor is fully consumed and closed inside this block, so
                        // only the track cursor remains open afterwards.
                        playlistsCursor.close();
                    }
                }
                if (callback.cancelled) {
                    if (tracksCursor != null)
                        tracksCursor.close();
                    return;
                }
                // Genres follow the same pattern as playlists: match on name, optional header,
                // then one Genre per row.
                if (settings.showGenres) {
                    Cursor genresCursor = null;
                    try {
                        if (LibraryDatabase.isDatabaseEnabled(context)) {
                            String where = "name LIKE ? ";
                            String[] PROJECTION = {"id", "name"};
                            String SORTORDER = "name";

                            SQLiteOpenHelper h = LibraryDatabase.openDatabase(context);
                            // When no helper can be opened the cursor stays null and the genre
                            // section is simply left out.
                            if (h != null)
                                genresCursor = h.getReadableDatabase().query("audio_genres", PROJECTION, where, new String[]{like},
                                        null, null, SORTORDER, null);

                        } else {
                            String where = "name LIKE ? ";
                            String[] PROJECTION = {"_id", "name"};
                            String SORTORDER = android.provider.MediaStore.Audio.Genres.NAME;
                            genresCursor = context.getContentResolver().query(MediaStore.Audio.Genres.getContentUri("external"), PROJECTION, where, new String[]{like}, SORTORDER);
                        }

                    } catch (SQLiteException e10) {
                        SearchCallback.postMediaItems(callback, new ArrayList<>());
                    }
                    if (genresCursor != null) {
                        if (genresCursor.getCount() > 0 && settings.showHeaders) {
                            String headerText = context.getString(R.string.Genres_uppercase);
                            results.add(new TrackItem(headerText));
                        }
                        genresCursor.moveToFirst();
                        for (int i = 0; i < genresCursor.getCount(); i++) {
                            // The Genre constructor takes the name first and then the id, the
                            // reverse of the column order.
                            long id = genresCursor.getLong(0);
                            String name = genresCursor.getString(1);
                            results.add(new Genre(name, id));
                            genresCursor.moveToNext();
                        }
                        genresCursor.close();
                    }
                }
                if (callback.cancelled) {
                    if (tracksCursor != null)
                        tracksCursor.close();
                    return;
                }
                // Any exception while building tracks is reported and the items added so far are
                // still posted below.
                try {
                    if (settings.showTracks && tracksCursor != null) {

                        // The header counts cursor rows, so it is added even if none of the ids
                        // later resolve to a Track.
                        if (tracksCursor.getCount() > 0 && settings.showHeaders) {
                            String headerTitle = context.getString(R.string.Tracks_uppercase);
                            results.add(new TrackItem(headerTitle));
                        }

                        // The cursor has not been moved yet, so the first moveToNext lands on row
                        // 0 and every row is visited.
                        while (tracksCursor.moveToNext()) {
                            // Each id is resolved into a full Track through LibraryHelper; ids
                            // that give null are dropped, so the tracks shown can be fewer than
                            // the rows matched.
                            Track track = LibraryHelper.getTrackById(context, tracksCursor.getLong(0));
                            if (track != null) {
                                results.add(track);
                            }
                        }

                        // The track cursor is closed here on this path. Cancellation returns taken
                        // after it was opened close it as well.
                        tracksCursor.close();
                    }
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }

                // A search cancelled while tracks were loading posts nothing.
                if (callback.cancelled) {
                    return;
                }
                SearchCallback.postMediaItems(callback, results);
            }
            break;
            // Albums come first in the list, then artists; the finally block closes both cursors
            // on every exit, including the cancellation returns.
            case 0: {
                final Context context = searcher.context;
                final ListSettings settings = searcher.settings;
                boolean showArtists = settings.showArtists;
                // Nothing is queried when both sections are off, but an empty list is still
                // posted.
                if (!showArtists && !settings.showAlbums) {
                    SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>(0));
                    return;
                }

                Cursor alCursor = null;
                Cursor artCursor = null;
                try {
                    if (showArtists) {
                        if (LibraryDatabase.isDatabaseEnabled(context)) {
                            // The helper is opened before the inner try, so a failure to open it
                            // is caught by the outer try instead.
                            SQLiteOpenHelper h = LibraryDatabase.openDatabase(context);
                            try {
                                if (h != null) {
                                    String where = "artist LIKE ?";
                                    String[] columns = new String[]{"artist", "id",
                                            "number_of_tracks", "number_of_albums"};
                                    // Artists are ordered by artist_key; with the limit setting
                                    // the app database returns at most 8 rows.
                                    final String orderBy = "artist_key";
                                    String limit = null;
                                    if (settings.showArtistsLimit) {
                                        limit = String.valueOf(8);
                                    }
                                    artCursor = h.getReadableDatabase().query("artists_info", columns,
                                            where, new String[]{like}, null, null, orderBy, limit);
                                } else {
                                    // With no helper an empty list is posted and artCursor stays
                                    // null; the album query still runs and a second post follows.
                                    SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>(0));
                                }
                            } catch (SQLiteException sqlIgnored) {
                                // Any query failure ends the search after posting an empty list;
                                // only non-SQLite exceptions are also reported.
                                SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>(0));
                                boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                                return;
                            } catch (Exception e) {
                                SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>(0));
                                BPUtils.reportError(e);
                                return;
                            }
                        } else {
                            // Provider columns are listed so that artist name, id, track count and
                            // album count land at indexes 0 to 3, the same order as the database
                            // projection.
                            String where = MediaStore.Audio.Artists.ARTIST + " LIKE ?";
                            Prefs.refreshTheme(context);
                            final String[] scope = new String[]{MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists._ID,
                                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS};
                            try {
                                String sort = MediaStore.Audio.Artists.ARTIST_KEY;

                                // Below Android 10 the limit is written into the sort order,
                                // giving "artist_key limit 8"; on newer versions no cap is applied
                                // on this path.
                                if (settings.showArtistsLimit && !BPUtils.sdkAtLeast29) {
                                    sort += " limit 8";
                                }
                                artCursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, scope,
                                        where, new String[]{like}, sort);
                            } catch (SQLiteException sqlIgnored) {
                                SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>(0));
                                return;
                            } catch (Exception e) {
                                SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>(0));
                                BPUtils.reportError(e);
                                return;
                            }
                        }
                    }
                    if (callback.cancelled)
                        return;
                    try {
                        if (settings.showAlbums) {

                            if (LibraryDatabase.isDatabaseEnabled(context)) {
                                SQLiteOpenHelper h = LibraryDatabase.openDatabase(context);
                                if (h != null) {
                                    // Albums match on their own title or on the album artist, so
                                    // two bound patterns are needed.
                                    String where = "album LIKE ? "
                                            + "OR album_artist LIKE ? ";
                                    String orderBy = "album";
                                    String limit = null;
                                    if (settings.showAlbumsLimit) {
                                        limit = String.valueOf(8);
                                    }
                                    // Column order is id, title, song count, artist, which is the
                                    // order the row loop below reads.
                                    String[] PROJECTION = {"album_id", "album", "numsongs", "album_artist"};
                                    alCursor = h.getReadableDatabase().query("albums_info", PROJECTION, where, new String[]{like, like},
                                            null, null, orderBy, limit);

                                } else {
                                    SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>());
                                }
                            } else {
                                String where = MediaStore.Audio.Albums.ALBUM + " LIKE ? "
                                        + "OR " + MediaStore.Audio.Albums.ARTIST + " LIKE ? ";
                                Prefs.refreshTheme(context);
                                String sort = MediaStore.Audio.Albums.ALBUM_KEY;

                                // Same cap as for artists: " limit 8" appended to ALBUM_KEY, and
                                // only below Android 10.
                                if (settings.showAlbumsLimit && !BPUtils.sdkAtLeast29) {
                                    sort += " limit 8";
                                }
                                final String[] alColumns = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                                        MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST};
                                alCursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, alColumns,
                                        where, new String[]{like, like}, sort);
                            }
                        }
                    } catch (SQLiteException sqlIgnored) {
                        SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>());
                        return;
                    } catch (Throwable es) {
                        BPUtils.reportError(es);
                        SearchCallback.postArtistsAndAlbums(callback, new ArrayList<>());
                        return;
                    }
                    // Reached with either cursor possibly null when its section is off or its
                    // helper was missing.
                    if (callback.cancelled)
                        return;

                    // Only an initial capacity: a null cursor counts as 1, so 5 albums and no
                    // artist cursor give 5 + 1 = 6.
                    int size = alCursor != null ? alCursor.getCount() : 1;
                    size += artCursor != null ? artCursor.getCount() : 1;
                    ArrayList results = new ArrayList<>(size);

                    if (alCursor != null && alCursor.getCount() > 0 && settings.showHeaders) {
                        try {
                            final String headerTitle = context.getString(R.string.Albums_uppercase);
                            results.add(new TrackItem(headerTitle));
                        } catch (Throwable e) {
                            // If the string resource cannot be loaded, a literal English header
                            // stands in.
                            results.add(new TrackItem("ALBUMS"));
                        }
                    }

                    // With merging on, consecutive rows sharing a title are folded into one Album;
                    // only adjacent rows merge, which relies on the title-based sort order.
                    boolean unifyAlbums = LibraryQueries.isMergeAlbumsEnabled(context);
                    // Holds the last Album added to results, so later rows with the same title are
                    // merged into the item already listed.
                    Album last = null;
                    try {
                        while (alCursor != null && alCursor.moveToNext()) {
                            String albumName = alCursor.getString(1);

                            long id = alCursor.getLong(0);
                            int numOfSongs = alCursor.getInt(2);
                            String albumAr = alCursor.getString(3);

                            Album newAlbum = new Album(id, albumName, albumAr, numOfSongs);
                            if (unifyAlbums) {
                                // Example: rows "Live" (artist A) then "Live" (artist B) give one
                                // "Live" entry via mergeWith; a null title is never merged.
                                if (last != null && albumName != null && albumName.equals(last.title)) {
                                    last.mergeWith(newAlbum);
                                } else {
                                    results.add(newAlbum);
                                    last = newAlbum;
                                }
                            } else {
                                results.add(newAlbum);
                            }
                        }

                        // A divider follows the albums when at least 8 matched and the limit
                        // setting is on; the 8 mirrors the query limit, so a capped list of
                        // exactly 8 also gets one.
                        if (alCursor != null && alCursor.getCount() >= 8 && settings.showAlbumsLimit) {
                            results.add(new DividerItem(3));
                        }

                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                    }

                    // A search cancelled while albums were being built posts nothing; both cursors
                    // are still closed by the finally block.
                    if (callback.cancelled)
                        return;

                    if (settings.showArtists) {

                        if (artCursor != null && artCursor.getCount() > 0 && settings.showHeaders) {
                            try {
                                final String headerTitle = context.getString(R.string.Artists_uppercase);
                                results.add(new TrackItem(headerTitle));
                            } catch (Throwable e) {
                                results.add(new TrackItem("ARTISTS"));
                                BPUtils.reportError(e);
                            }
                        }
                        try {
                            // Artist columns are read by fixed index: 0 name, 1 id, 2 tracks, 3
                            // albums.
                            while (artCursor != null && artCursor.moveToNext()) {
                                long id = artCursor.getLong(1);
                                String artName = artCursor.getString(0);

                                int numSongs = artCursor.getInt(2);
                                int numAlbums = artCursor.getInt(3);
                                results.add(new ArtistItem(numSongs, numAlbums, id, artName));
                            }

                            // Same threshold as for albums, with the divider argument used for
                            // artists.
                            if (artCursor != null && artCursor.getCount() >= 8 && settings.showArtistsLimit) {
                                results.add(new DividerItem(2));
                            }
                        } catch (Throwable e) {
                            BPUtils.reportError(e);
                        }
                    }

                    // Sections that failed while rows were read still post whatever items were
                    // added before the error.
                    SearchCallback.postArtistsAndAlbums(callback, results);
                } finally {
                    // The finally runs after every return above, so cursors opened before a
                    // cancellation or exception are always closed.
                    if (artCursor != null) {
                        artCursor.close();
                    }
                    if (alCursor != null) {
                        alCursor.close();
                    }
                }
            }
            break;
        }
    }
}
