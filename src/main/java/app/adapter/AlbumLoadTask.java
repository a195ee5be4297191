/*
 * Loads an album's tracks and artwork off the main thread for an AlbumDetailAdapter2 and hands
 * them over in two steps. doInBackground reads the tracks, sets the owner's count, duration and
 * year fields, inserts placeholder rows and finds the playing track. It then publishes progress so
 * onProgressUpdate can show the list and hide the progress bar before artwork loads. Artwork is
 * loaded next and passed to the owner by onPostExecute, which refreshes the list a second time.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;

import app.data.LibraryDatabase;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.RecyclableBitmapDrawable;
import app.media.Album;
import app.media.Track;
import app.ui2.DefaultArtCache;

public final class AlbumLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Handed to the owner in onProgressUpdate. Its first element is Track.SHUFFLE_ALL, and so is
     * its second when the owner isn't loaded.
     */
    public ArrayList songs;
    /**
     * artwork is a bitmap loaded in this run, and placeholder is a drawable reused from the
     * default art or the art cache. Each branch sets at most one of them.
     */
    public Bitmap artwork;
    public Drawable placeholder;
    public final AlbumDetailAdapter2 owner;

    public AlbumLoadTask(AlbumDetailAdapter2 albumDetailAdapter) {
        super();
        owner = albumDetailAdapter;
    }

    /**
     * List index of the now-playing track, or -1 when the header is off, the track is on another
     * album or no id matches.
     */
    public int highlightPosition = -1;

    @Override
    public final Void doInBackground(Void... params) {
        final AlbumDetailAdapter2 a = this.owner;
        final FragmentActivity context = a.activity;
        final boolean showHeader = a.showHeader;

        final Album album = a.album;

        // Without an activity nothing is loaded or published. Only onPostExecute runs, which
        // clears the owner's art fields and refreshes it.
        if (context != null) {
            ArrayList items = null;
            if (LibraryDatabase.isActive(context)) {
                // special case for database
                items = LibraryDatabase.getAlbumTracks(context, album.id);
                // When the lookup by album id returns nothing, the fallback query matches on album
                // title, sorted by the order LibraryQueries gives for "Album_Custom" with "disc,
                // track, data".
                if (BPUtils.isEmpty(items)) {
                    items = LibraryDatabase.queryTracks(context,
                            "album = ?",
                            LibraryQueries.getTrackSortOrder(context,
                                    "Album_Custom",
                                    "disc, track, data"),
                            null,
                            new String[]{album.title});
                }
            } else {
                items = LibraryQueries.getTracksForItem(album, context);
            }
            if (items != null) {
                // The track count for the header is taken before any placeholder is inserted.
                a.firstTrackIndex = items.size();
                // determine total duration of album when it is doing background loading
                if (!showHeader) {
                    // Durations are summed in an int and divided by 60000. For example, tracks of
                    // 180000 and 240000 give 420000 and a stored value of 7.
                    int duration = 0;
                    for (Object t : items) {
                        duration = duration + ((Track)t).duration;
                    }
                    a.lastTrackIndex = duration / 60000;
                }

                // The placeholder at index 0 lines up with the header row, so track rows can read
                // songs.get(position) directly.
                items.add(0, Track.SHUFFLE_ALL);

                if (!a.isLoaded) {
                    // A second placeholder backs the shuffle row that the adapter shows at
                    // position 1 when not loaded.
                    items.add(1, Track.SHUFFLE_ALL);
                }

                // Once cancelled, the task stops before touching the owner's list, and AsyncTask
                // also skips onPostExecute.
                if (!isCancelled()) {
                    // Calculate currently playing song:
                    if (showHeader && items.size() > 2) {
                        Track currentSong = LibraryHelper.getNowPlayingTrack(context);
                        if (currentSong != null && currentSong.albumId == album.id) {
                            long currentId = currentSong.id;
                            // The scan starts at index 2 and keeps the first track whose id
                            // matches.
                            for (int i = 2; i < items.size(); i++) {
                                Track track = (Track) items.get(i);
                                if (track != null && track.id == currentId) {
                                    highlightPosition = i;
                                    break;
                                }
                            }
                        }
                    }
                    this.songs = items;

                    // Published before the artwork loads, so the track list appears without
                    // waiting for the image.
                    publishProgress((Void) null);
                    if (showHeader) {
                        // Art sources are tried in order: the default grid art when hasCoverFlag
                        // is set, then a cached drawable when not on a tablet, otherwise a bitmap
                        // loaded here.
                        if (AlbumArtHelper.hasCoverFlag(album.id)) {
                            placeholder = DefaultArtCache.getAlbumGridArt(context);
                        } else if (AlbumArtHelper.albumArtCache != null && !Prefs.isTablet(context)) {
                            final RecyclableBitmapDrawable drawable =
                                    (RecyclableBitmapDrawable)
                                            AlbumArtHelper.albumArtCache.get(album.id);
                            if (drawable != null) {
                                placeholder = drawable;
                            } else {
                                artwork = AlbumArtHelper.loadAlbumArt(context, album.id);
                            }
                        } else {
                            artwork = AlbumArtHelper.loadAlbumArt(context, album.id);
                        }
                    }

                    // The year goes into sectionTitle, which the header shows in its detail line.
                    if (!showHeader) {
                        // Load year
                        a.sectionTitle = LibraryQueries.getAlbumYear(album, context);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        final AlbumDetailAdapter2 a = this.owner;

        // Both fields are always overwritten, so a run that found no art clears whatever the owner
        // had before.
        a.albumArt = artwork;
        a.placeholderArt = placeholder;

        a.notifyDataSetChanged();

        super.onPostExecute(aVoid);
    }


    @Override
    public final void onProgressUpdate(Void... values) {
        if (this.songs == null) {
            // Ensures the owner never receives a null list.
            this.songs = new ArrayList(0);
        }
        final AlbumDetailAdapter2 owner = this.owner;
        owner.songs = this.songs;

        // Remove progress wheel
        if (owner.progressBar != null) {
            owner.progressBar.setVisibility(View.GONE);
        }
        owner.notifyDataSetChanged();

        // Focus on currently playing song:
        if (highlightPosition != -1 && owner.listView != null) {
            // scroll to position
            if (highlightPosition > 5) {
                owner.listView.setSelection(highlightPosition);
            }
        }

        super.onProgressUpdate(values);
    }
}
