/*
 * Loads one section of a genre screen (tracks, albums or artists) off the main thread and hands
 * the result to that section's fragment. The caller sets context, genre, fragment and loadType
 * before calling execute. doInBackground fills only the field that loadType selects. onPostExecute
 * then runs on the main thread: it wraps that field in the matching adapter, attaches it to the
 * fragment's list, fills the header or empty-state text and hides the progress view. Albums and
 * artists come from the app's own library database when that is enabled, otherwise from distinct
 * ids read from the MediaStore genre-members table.
 */
package com.ixvivio.bpcommon.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.TreeSet;

import app.adapter.ArtistAdapter;
import app.adapter.SongListAdapter;
import app.adapter.TrackListAdapter;

import app.media.ArtistItem;
import app.media.Genre;
import app.media.Track;

import app.data.LibraryDatabase;
import app.library.LibraryQueries;
import app.library.LibraryHelper;
import app.library.TypefaceLoader;

public final class GenreLoadTask extends AsyncTask<Void, Void, Void> {
    
    public Context context;
    public Genre genre;
    public GenreActivity.GenreSectionFragment fragment;
    public int loadType; // 0 = tracks, 1 = albums, 2 = artists
    
    /**
     * Raw lists; for loadType 0, tracks holds Track items with the shuffle-all row at index 0, and
     * albums is set only for loadType 1.
     */
    public ArrayList tracks, albums;
    public ArtistItem[] artists;
    /**
     * Summed length of the list in whole minutes, set only when loadType is 0 and the list is
     * non-empty.
     */
    public int durationMinutes;
    
    @Override
    public final Void doInBackground(Void... params) {
        Genre g = this.genre;
        Context c = this.context;
        int id = this.loadType;
        
        if (id == 0) {
            tracks = LibraryQueries.getSongsForItem(c, g);
            if (tracks != null && tracks.size() > 0) {
                // The row goes in before the sum below, so its duration field is added as well;
                // onPostExecute subtracts this row from the track count.
                tracks.add(0, Track.SHUFFLE_ALL);
                
                int sumDuration = 0;
                for (Object t : tracks) {
                    sumDuration = sumDuration + ((Track) t).duration;
                }
                // Integer division truncates: 180000 ms plus 240000 ms is 420000, giving 7, while
                // 179999 ms gives 2.
                this.durationMinutes = sumDuration / 60000;
            }
        } else if (id == 1) {
            // A SQLException becomes a null result without reporting, and any other exception is
            // reported first; in both cases albums ends up null.
            try {
                if (LibraryDatabase.isCustomLibraryEnabled(c)) {
                    // Custom library: the genre's songs are mapped to track ids, those to album
                    // ids, and the albums are read with "album" as the ordering argument.
                    albums = LibraryDatabase.getAlbums(c,
                            LibraryDatabase.getAlbumIds(c, LibraryDatabase.getTrackIds(LibraryQueries.getSongsForItem(c, g))),
                            "album");
                } else {
                    // MediaStore path: distinct album ids in album-name order, resolved to album
                    // items; a null id array leaves albums null.
                    long[] albumIds = queryDistinctIds(c, g, "album_id", "album ASC");
                    albums = albumIds != null ? LibraryQueries.getAlbumsByIds(albumIds, c) : null;
                }
            } catch (SQLException e) {
                albums = null;
            } catch (Exception ex) {
                BPUtils.reportError(ex);
                albums = null;
            }
        } else if (id == 2) {
            try {
                if (LibraryDatabase.isCustomLibraryEnabled(c)) {
                    // Same split as for albums: the custom database answers by genre directly,
                    // MediaStore goes through distinct artist ids in artist-name order.
                    artists = LibraryDatabase.getArtistsForGenre(c, g);
                } else {
                    long[] artistIds = queryDistinctIds(c, g, "artist_id", "artist ASC");
                    artists = artistIds != null ? LibraryQueries.getArtistsByIds(artistIds, c) : null;
                }
            } catch (SQLException e) {
                artists = null;
            } catch (Exception ex) {
                BPUtils.reportError(ex);
                artists = null;
            }
        }
        
        return null;
        
    }

    /**
     * Reads the distinct values of the given id column for the genre's members from the MediaStore,
     * keeping the order of first appearance. Returns null when there is no context or no cursor.
     */
    private static long[] queryDistinctIds(Context context, Genre genre, String column, String sortOrder) {
        // Members of this genre on the external volume; the base selection from LibraryHelper
        // restricts which rows the query returns.
        Uri contentUri = MediaStore.Audio.Genres.Members.getContentUri("external", genre.id);
        String[] projection = {column};
        if (context == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(contentUri, projection,
                LibraryHelper.getBaseSelection(context), null, sortOrder);
        if (cursor == null) {
            return null;
        }
        // The set only answers whether an id was already taken, because it sorts numerically;
        // insertion order lives in the ids array.
        TreeSet<Long> seen = new TreeSet<>();
        long[] ids = null;
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                long value = cursor.getLong(0);
                if (!seen.contains(value)) {
                    seen.add(value);
                    int newCount = count + 1;
                    if (ids == null) {
                        // The buffer is created lazily on the first distinct id with room for 4.
                        ids = new long[Math.max(4, newCount)];
                    }
                    if (newCount > ids.length) {
                        // Capacity doubles when full: the fifth distinct id grows it from 4 to 8,
                        // and the ninth from 8 to 16.
                        long[] grown = new long[Math.max(ids.length << 1, newCount)];
                        System.arraycopy(ids, 0, grown, 0, ids.length);
                        ids = grown;
                    }
                    ids[count] = value;
                    count = newCount;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Trims to the used length; a cursor with no rows yields an empty array rather than null,
        // so callers can tell no members from a failed query.
        long[] result = new long[count];
        if (count != 0) {
            System.arraycopy(ids, 0, result, 0, count);
        }
        return result;
    }

    @Override
    public final void onPostExecute(Void result) {
        
        int id = this.loadType;
        final GenreActivity.GenreSectionFragment f = fragment;
        if (f != null) {
            if (id == 1) {
                f.adapter = new SongListAdapter(fragment.getActivity(), albums, false);
            } else if (id == 0) {
                // The header figures are stored on the fragment as well as shown in the text
                // below.
                f.spare2 = this.durationMinutes;

                if (tracks != null) {
                    // Minus the shuffle row at index 0: a list of 12 entries reports 11 tracks.
                    f.spare1 = tracks.size() - 1;
                }
                fragment.adapter = new TrackListAdapter(fragment.getActivity(), tracks, fragment);

                if (fragment.headerView != null) {
                    Typeface t = TypefaceLoader.getRegularTypeface(f.getActivity());
                    TextView infoSongText = (TextView) fragment.headerView.findViewById(R.id.tv_artisttrack_num);
                    infoSongText.setTypeface(t);
                    // Reads as the formatted duration, a dash, then the count, for example the
                    // format of 7 minutes followed by "11" and the lowercase word for tracks.
                    infoSongText.setText(BPUtils.formatDuration(f.spare2) + "   -   " + f.spare1 + " "
                            + f.getString(R.string.tracks_lowercase));
                    infoSongText.setAlpha(0.28f);
                }
            } else if (id == 2) {
                fragment.adapter = new ArtistAdapter(fragment.getActivity(), artists);
            }
            // f.adapter was assigned just above for loadType 0, 1 or 2.
            fragment.listView.setAdapter(f.adapter);

            // The task fills only the field for its own loadType, so this test also depends on the
            // other two fields being empty.
            if (BPUtils.isCollectionEmpty(tracks) && BPUtils.isCollectionEmpty(albums) && BPUtils.isArrayEmpty(artists)) {
                TextView infoText = (TextView) f.getView().findViewById(R.id.tv_albums_info);
                if (infoText != null) {
                    infoText.setTypeface(TypefaceLoader.getRegularTypeface(f.getActivity()));

                    if (id == 0) {
                        infoText.setText(R.string.No_Tracks_found);
                    } else if (id == 1) {
                        infoText.setText(R.string.No_Albums_found);
                    } else {
                        infoText.setText(R.string.No_Artists_found);
                    }

                    infoText.setVisibility(View.VISIBLE);
                }
            }
            View progress = f.loadingProgress;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            // With more than 40 rows, the fast-scroll thumb stays on screen instead of only
            // appearing while scrolling.
            if (f.adapter.getCount() > 40) {
                f.listView.setFastScrollAlwaysVisible(true);
            }
        }
    }
}
