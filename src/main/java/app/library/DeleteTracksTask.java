/*
 * Deletes every track that belongs to one media item on a background thread, then cleans up caches
 * and reports the outcome on the UI thread. doInBackground turns the item into a track list
 * according to its runtime type. It passes that list to LibraryHelper.deleteTrackFiles together
 * with an EventDispatcher built on this task, and the returned int becomes the result.
 * onProgressUpdate, triggered through publish, shows the max, progress and progressMessage fields,
 * which this class never assigns itself. onPostExecute removes each track from the track cache and
 * the playback queue, clears caches for the item's type, and then shows success or failure based
 * on the result.
 */
package app.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import app.data.AlbumArtworkCache;
import app.data.ArtistImageCache;
import app.data.LibraryDatabase;
import app.settings.EventDispatcher;
import app.media.Album;
import app.media.AlbumItem;
import app.media.ArtistItem;
import app.media.Genre;
import app.media.GenreItem;
import app.media.MediaItem2;
import app.media.Track;
import app.task.Utils;
import app.ui4.TagEditorFragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

/**
 * Task for deleting a collection of tracks showing a progress dialog.
 *
 */
public final class DeleteTracksTask extends AsyncTask<Void, Void, Void> {
    public final MediaItem2 item;
    public final ProgressDialog progressDialog;
    public final Activity activity;
    /**
     * Keeps its initial RESULT_ERROR value when tracks stays null, because deleteTrackFiles is
     * then never called.
     */
    public int result = LibraryHelper.RESULT_ERROR;
    /**
     * Null until doInBackground runs, and still null afterwards for any item type not listed
     * there.
     */
    public ArrayList<Track> tracks;
    public String progressMessage;
    public int progress = 0;
    public int max = 0;
    /**
     * Built on this task so the delete routine can report progress back through it.
     */
    public final EventDispatcher dispatcher = new EventDispatcher(this, 15);

    public DeleteTracksTask(ProgressDialog pd, Activity a, MediaItem2 item) {
        super();
        this.progressDialog = pd;
        this.activity = a;
        this.item = item;
    }

    /**
     * Lets the progress callback publish an update on this task.
     */
    public static void publish(DeleteTracksTask task, Void[] values) {
        task.publishProgress(values);
    }

    @Override
    public final void onPreExecute() {

    }

    @Override
    public final Void doInBackground(Void... params) {
        // A Track is wrapped in a one-element list. Album, ArtistItem, AlbumItem, GenreItem and
        // Genre each use their own query.
        if (item instanceof Track) {
            tracks = new ArrayList<>(1);
            tracks.add((Track) item);
        } else if (item instanceof Album) {
            tracks = LibraryQueries.getTracksForItem((Album) item, activity);
        } else if (item instanceof ArtistItem) {
            tracks = LibraryQueries.getArtistTracks(activity, item.id);
        } else if (item instanceof AlbumItem) {
            tracks = LibraryDatabase.getAlbumItemTracks(activity, item.id);
        } else if (item instanceof GenreItem) {
            tracks = LibraryDatabase.getGenreItemTracks(activity, item.id);
        } else if (item instanceof Genre) {
            tracks = LibraryQueries.getSongsForItem(activity, (Genre) item);
        }

        if (tracks != null) {
            // The list is copied into an array, which is the form deleteTrackFiles takes.
            Track[] trackIds = tracks.toArray(new Track[tracks.size()]);
            result = LibraryHelper.deleteTrackFiles(activity, trackIds, dispatcher);
        }
        return null;
    }

    @Override
    public final void onProgressUpdate(Void... values) {
        // The values argument carries no data. The dialog shows whatever max, progress and
        // progressMessage hold when this runs on the UI thread.
        ProgressDialog pd = this.progressDialog;

        pd.setIndeterminate(false);
        pd.setMax(max);
        pd.setProgress(progress);
        StringBuilder msg = new StringBuilder();
        msg.append(activity.getString(R.string.Delete)).append("\n").append(progressMessage);
        pd.setMessage(msg);
    }

    @Override
    public final void onPostExecute(Void v) {
        PlaybackController pb = PlaybackController.instance;

        if (this.tracks != null) {
            for (int i = 0; i < this.tracks.size(); i++) {
                try {
                    // The cache is locked during each removal. Its keys are ints, so the long id
                    // is narrowed with a cast. A failure on one track is reported and the loop
                    // moves on to the next.
                    synchronized (LibraryHelper.trackCache) {
                        LibraryHelper.trackCache.remove((int) tracks.get(i).id);
                    }
                    pb.removeTrack(tracks.get(i));
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
            }
        }

        // The general library cache is cleared every time, even after a failed deletion.
        LibraryHelper.clearLibraryCache();

        // The album artwork, the album cache and the thumbnail and art entries keyed by the album
        // id are removed no matter what the result was.
        if (item instanceof Album) {
            final AlbumArtworkCache db = AlbumArtworkCache.getInstance(activity);
            if (null != db)
                db.deleteAlbumArtworkTree((Album) item);

            LibraryHelper.clearAlbumCache();
            if (AlbumArtHelper.thumbnailCache != null)
                AlbumArtHelper.thumbnailCache.remove(item.id);
            if (AlbumArtHelper.albumArtCache != null)
                AlbumArtHelper.albumArtCache.remove(item.id);

        } else if (item instanceof ArtistItem) {
            LibraryHelper.clearArtistCache();

            // Delete Artist Photo Info
            if (result == LibraryHelper.RESULT_NONE || result > 0) {
                try {
                    ArtistImageCache db = ArtistImageCache.getInstance(activity);
                    String artistLookup = item.title;
                    CachedImage photo = db.getImage(artistLookup);
                    if (photo != null) {
                        photo.deleteFiles();
                        // Deletes the row from the images table whose photo_title equals the
                        // artist item's title.
                        db.getWritableDatabase().delete("images", "photo_title = ?", new String[]{String.valueOf(artistLookup)});
                    }
                } catch (Exception e) {
                }
            }
        } else if (item instanceof Genre) {
            LibraryHelper.clearPlaylistCache();
        }

        // The queue change is announced before the destroyed check, so it happens even when the
        // activity is already gone.
        pb.notifyQueueChanged();

        // For a destroyed activity the method returns here, so the progress dialog is not
        // cancelled and no message is shown.
        if (activity.isDestroyed())
            return;

        activity.getContentResolver().notifyChange(Uri.parse("content://media"), null);
        progressDialog.cancel();
        final Activity a = activity;
        final MediaItem2 item = this.item;

        // A positive result is a track count. For a result of 3, the message is the deleted-title
        // line followed by "\n 3 " and the lowercase tracks word. A result of 1 shows only the
        // first line.
        if (result > 0) {
            String toastStr;
            Crouton.cancelAllCroutons();
            toastStr = String.format(a.getString(R.string.X_Deleted), item.title);
            if (result > 1)
                toastStr += "\n " + result + " " + a.getString(R.string.tracks_lowercase);
            Crouton.makeText(a, toastStr, Style.INFO).show();
            ActivityLauncher.completeResult(activity);
        } else if (result == LibraryHelper.RESULT_NONE) {
            Crouton.cancelAllCroutons();
            Crouton.makeText(a, String.format(a.getString(R.string.X_Deleted), item.title), Style.INFO).show();
            ActivityLauncher.completeResult(a);
        } else {
            Crouton.cancelAllCroutons();
            String toastStr = a.getString(R.string.Failed_to_Delete);
            // RESULT_FILE_NOT_DELETED adds a cannot-write line, plus an SD-card line when SD
            // access is missing. RESULT_ERROR and RESULT_STORE_NOT_DELETED each add one line.
            // Other codes show the bare failure text, and completeResult is not called.
            if (this.result == LibraryHelper.RESULT_FILE_NOT_DELETED) {
                toastStr = Utils.newBuilderWith(toastStr, "\n").append(a.getString(R.string.cannot_write_file)).toString();
                if (!TagEditorFragment.hasSdCardAccess(a))
                    toastStr = Utils.newBuilderWith(toastStr, "\n").append(a.getString(R.string.sd_card_info)).toString();
            } else if (result == LibraryHelper.RESULT_ERROR) {
                toastStr = Utils.newBuilderWith(toastStr, "\n").append(a.getString(R.string.Error_unknown)).toString();
            } else if (result == LibraryHelper.RESULT_STORE_NOT_DELETED) {
                toastStr = Utils.concatStrings(toastStr, "\nCannot Delete from Database");
            }
            BPUtils.showToast(a, toastStr, Toast.LENGTH_LONG);
        }
    }
}
