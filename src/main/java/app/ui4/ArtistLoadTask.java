/*
 * Loads data for two screens in the background, chosen by mode in the constructor. In mode 0 it
 * builds an artist page: the track list with its total duration and count, placeholder rows, an
 * optional block of most-played tracks, the result of LibraryQueries.getItemTracks, and a
 * biography from the artist image cache. onPostExecute then hands all of it to the activity's
 * adapter. In mode 1 it imports track statistics from a file path or content Uri, and ArtImporter
 * drives a progress dialog through onProgress, publishProgress and onProgressUpdate. Both modes
 * reuse the same public fields for different values, written on the worker thread and read on the
 * main thread.
 */
package app.ui4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.callbacks.ArtImporter;
import app.data.ArtistImageCache;
import app.data.ArtworkProgressListener;
import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.media.AlbumItem;
import app.media.ArtistItem;
import app.media.GenreItem;
import app.media.MediaItem2;
import app.media.PlayCountTrack;
import app.media.Track;
import app.ui2.DialogClickListener;

import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class ArtistLoadTask extends AsyncTask implements ArtworkProgressListener {
    /**
     * Mode 0: the biography text from the image cache, or null. Mode 1: the file to import from;
     * when set it takes precedence over source.
     */
    public String path;
    /**
     * Mode 0: the number of most-played tracks inserted, 0 when none were. Mode 1: the import
     * result, 0 on any failure; a positive value selects the success toast.
     */
    public int count;
    /**
     * Mode 0: the artist's track list with placeholder rows, passed to the adapter's setSongs.
     * Mode 1: the content Uri read when path is null.
     */
    public Object source;
    /**
     * Mode 0: the list handed to the adapter as albums. Mode 1: the ProgressDialog created in
     * onPreExecute and set back to null once it is cancelled.
     */
    public Object dialog;
    /**
     * Mode 0: total is the summed track duration divided by 60000 and progress is the track count
     * before placeholders. Mode 1: the import's current position and maximum shown by the dialog.
     */
    public int progress, total;
    public final Activity activity;
    /**
     * 0 for the artist page, 1 for the statistics import; every switch treats any value other than
     * 0 as the import.
     */
    public final int mode;

    public ArtistLoadTask(final ArtistActivity2 activity) {
        mode = 0;
        this.activity = activity;
        count = 0;
    }

    /**
     * Stores the import's position and maximum. publishProgress then schedules onProgressUpdate on
     * the main thread, which reads these fields, so the Void array is only a marker.
     */
    public void updateProgress(int progress, int max) {
        total = max;
        this.progress = progress;

        publishProgress(new Void[]{null});
    }

    /**
     * ArtworkProgressListener callback used during import; the maximum comes first here, and
     * percentage is ignored because the dialog is given max and progress instead.
     */
    @Override
    public void onProgress(int max, int progress, int percentage) {
        total = max;
        this.progress = progress;

        publishProgress(new Void[]{null});
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // Runs on the worker thread; onPostExecute reads the fields set here on the main thread.
        switch (mode) {
            case 0: {
                ArtistActivity2 artistActivity = ((ArtistActivity2) activity);
                ArrayList<Track> tracks = LibraryQueries.getItemTracksSmart(artistActivity.artist, artistActivity,
                        true);
                source = tracks;

                // When the track query returns null, source stays null and total and progress keep
                // their default of 0.
                if (tracks != null) {
                    int length = 0;
                    for (Track item : tracks)
                        length += item.duration;
                    // Integer division: durations summing to 250000 give a total of 4.
                    total = length / 60000;
                    // Counted before any placeholder row is added, so the adapter gets only the
                    // real tracks.
                    progress = tracks.size();
                }
                ArrayList<Track> topTracks;
                if (tracks != null) {
                    // Track.SHUFFLE_ALL entries are placeholder rows; each insert at 0 shifts earlier
                    // ones down, so the final list starts with three of them when no top tracks
                    // are added.
                    tracks.add(0, Track.SHUFFLE_ALL);
                    tracks.add(0, Track.SHUFFLE_ALL);
                    // The size test runs after two placeholders were added, so more than three
                    // real tracks are needed. The block also needs the preference (on by default)
                    // and the app's own database in write mode, because the play counts are read
                    // from it.
                    if (tracks.size() > 5
                            && PreferenceManager.getDefaultSharedPreferences(artistActivity).getBoolean("artist_show_most_played", true)
                            && LibraryDatabase.isDatabaseWriteMode(artistActivity)) {
                        MediaItem2 item = artistActivity.artist;
                        final int maxCount;
                        // Example: 12 real tracks make the size 14, above 13, so up to five rows
                        // are fetched; 8 real tracks make it 10, so up to three.
                        if (tracks.size() > 13)
                            maxCount = 5;
                        else
                            maxCount = 3;

                        try {
                            LibraryDatabase db = LibraryDatabase.getDatabase(artistActivity);
                            if (db != null) {
                                SQLiteDatabase readableDatabase = db.getReadableDatabase();
                                if (readableDatabase.isOpen()) {
                                    Cursor cursor;
                                    // Every variant keeps only rows played at least once; an item
                                    // of none of the three tested kinds gets no owner filter.
                                    String childrenSelection = "play_count_total > 0";
                                    String[] childrenSelectionArgs = null;
                                    if (item instanceof ArtistItem) {
                                        if (LibraryQueries.isArtistSmartEnabled(artistActivity)) {

                                            // With smart artists on, rows match either this
                                            // artist's id or the various-artist ids, and the
                                            // selection args are built from the artist title.
                                            childrenSelection = "play_count_total > 0" + " AND (" + "artist_id" + " == " + item.id + " OR " + LibraryDatabase.getVariousArtistIds() + ")";
                                            childrenSelectionArgs = LibraryDatabase.getArtistSelectionArgs(item.title);
                                        } else childrenSelection = "play_count_total > 0" + " AND " + "artist_id" + " = " + item.id;
                                    } else {
                                        if (item instanceof AlbumItem) {
                                            childrenSelection = "play_count_total > 0" + " AND album_artist_id = " + item.id;
                                        } else if (item instanceof GenreItem) {
                                            childrenSelection = "play_count_total > 0" + " AND composer_id = " + item.id;
                                        }
                                    }

                                    // The row limit is maxCount, and equal play counts fall back
                                    // to title_key order.
                                    cursor = readableDatabase.query("audio",
                                            new String[]{"id", "play_count_total", "data"}, childrenSelection,
                                            childrenSelectionArgs, null, null, "play_count_total" + " DESC, " + "title_key", String.valueOf(maxCount));

                                    if (cursor != null) {
                                        cursor.moveToFirst();

                                        topTracks = new ArrayList<>(cursor.getCount());
                                        // moveToFirst is not checked, but the do-while only runs
                                        // when the cursor has rows.
                                        if (cursor.getCount() != 0) {
                                            long lastId = -2;
                                            do {
                                                Track track = null;
                                                String storePath = cursor.getString(2);
                                                // The track found by id is used only if its path
                                                // equals the stored data path or no path is stored;
                                                // otherwise the track is looked up again by that
                                                // path.
                                                Track smartTrack = LibraryHelper.getTrackById(artistActivity, cursor.getInt(0));
                                                if (smartTrack != null && smartTrack.path != null && (storePath == null || smartTrack.path.equals(storePath)))
                                                    track = smartTrack;

                                                if (track == null)
                                                    track = LibraryHelper.findTrack(artistActivity, storePath);

                                                if (track != null) {
                                                    PlayCountTrack albumTrack = new PlayCountTrack(track);
                                                    albumTrack.playCount = cursor.getInt(1);
                                                    // Only a repeat of the directly preceding id is
                                                    // dropped; lastId starts at -2, so a first track
                                                    // with any other id is kept.
                                                    if (track.id != lastId) {
                                                        topTracks.add(albumTrack);
                                                        lastId = track.id;
                                                    }
                                                }

                                            } while (cursor.moveToNext());
                                        }

                                        cursor.close();
                                    } else topTracks = null;
                                } else topTracks = null;
                            } else topTracks = null;
                        } catch (IllegalStateException | SQLException ignored) {
                            topTracks = null;
                        } catch (Throwable t) {
                            BPUtils.reportError(t);
                            topTracks = null;
                        }
                        // The block is shown only with at least three resolved tracks, so with
                        // maxCount 3 every fetched row must resolve and be distinct.
                        if (!BPUtils.isListEmpty(topTracks) && topTracks.size() > 2) {
                            count = topTracks.size();

                            // Inserting in reverse at index 1 keeps the play-count order. With top
                            // tracks A, B, C and placeholder S, the list goes from [S, S, tracks]
                            // to [S, A, B, C, S, tracks], and the next two inserts turn it into
                            // [S, S, S, A, B, C, S, tracks].
                            for (int i = topTracks.size() - 1; i >= 0; i--)
                                tracks.add(1, topTracks.get(i));

                            tracks.add(1, Track.SHUFFLE_ALL);
                        }
                    }
                    tracks.add(0, Track.SHUFFLE_ALL);
                }
                // Fetched even when the track list is null, and carried in dialog to become the
                // adapter's albums.
                dialog = LibraryQueries.getItemTracks(artistActivity, artistActivity.artist);

                SQLiteOpenHelper imageCache = ArtistImageCache.getInstance(artistActivity);
                String name = artistActivity.artist.title;
                String bio;
                if (name != null) {
                    try {
                        // The biography is the summary column of the first images row whose
                        // photo_title equals the artist title; a missing row or any exception
                        // leaves it null.
                        Cursor cursor = imageCache.getReadableDatabase().query("images", new String[]{"summary"},
                                "photo_title=?", new String[]{name}, null, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            bio = cursor.getCount() != 0 ? cursor.getString(0) : null;
                            cursor.close();
                        } else bio = null;
                    } catch (Exception e) {
                        bio = null;
                    }
                } else bio = null;
                // path is reused to carry the biography to onPostExecute.
                path = bio;

                return null;
                }
            default: {
                BaseSettingsActivity activity = ((BaseSettingsActivity) this.activity);
                // A file path wins over a Uri. The length passed to importStats is the file size
                // or, for a Uri, what the stream reports as available, and this task is passed as
                // the progress listener.
                if (this.path != null) {
                    try {
                        File file = new File(this.path);
                        count = ArtImporter.importStats(activity, new FileInputStream(this.path), file.length(), this);
                    } catch (Exception e) {
                        count = 0;
                    }
                } else if (source != null) {
                    try {
                        ContentResolver cr = activity.getContentResolver();
                        InputStream is = cr.openInputStream((Uri) source);
                        count = ArtImporter.importStats(activity, is, is.available(), this);
                    } catch (Exception e) {
                        BPUtils.reportError(e);
                        count = 0;
                    }

                } else count = 0;

                return null;
                }
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0: {
                ArtistActivity2 artistActivity = (ArtistActivity2) activity;
                // The full biography is set first, then replaced by its first 4250 characters when
                // it is longer.
                artistActivity.adapter.setBiography(path, false);
                if (path != null && path.length() > 4250)
                    artistActivity.adapter.setBiography(path.substring(0, 4250), false);

                if (artistActivity.bigTitleView != null)
                    artistActivity.bigTitleView.setAlpha(1);

                artistActivity.adapter.totalDuration = total;
                artistActivity.adapter.trackCount = progress;
                // The raw casts take whatever doInBackground stored, null included.
                artistActivity.adapter.albums = (ArrayList) dialog;
                artistActivity.adapter.refreshAlbums = true;
                artistActivity.adapter.setSongs((ArrayList) source);
                // 0 unless the most-played block was inserted; otherwise the number of its tracks.
                artistActivity.adapter.topTrackCount = this.count;
                break;
                }
            default: {
                BaseSettingsActivity activity = ((BaseSettingsActivity) this.activity);
                // The catch-all means a failure while closing the dialog still lets the result
                // toast show.
                try {
                    final ProgressDialog progressDialog = ((ProgressDialog) this.dialog);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        this.dialog = null;
                    }
                } catch (Throwable ignored) {
                }
                // A positive count means success and also sets RESULT_OK for whoever started the
                // settings screen.
                if (count > 0) {
                    BPUtils.showToast(activity, activity.getString(R.string.settings_imported_success) + "\n" + activity.getString(R.string.X_new_tracks_found, String.valueOf(count)), Toast.LENGTH_LONG);
                    activity.setResult(Activity.RESULT_OK);
                } else BPUtils.showLongToast(activity, R.string.settings_imported_failed);
                break;
                }
        }
    }

    @Override
    public void onPreExecute() {
        // Mode 0 needs no setup. Mode 1 shows the dialog before the worker thread starts, so
        // progress updates have a dialog to change.
        switch (mode) {
            case 0:
                break;
            default:
                BaseSettingsActivity activity = ((BaseSettingsActivity) this.activity);
                this.dialog = new ProgressDialog(activity);
                ((ProgressDialog) this.dialog).setTitle(R.string.import_track_statistics);
                if (this.path != null)
                    ((ProgressDialog) this.dialog).setMessage(this.path);
                else {
                    // When path is null, source is read as a Uri (the Uri constructor sets it),
                    // and the dialog message shows its path part.
                    Uri treeUri = (Uri) source;
                    String path = treeUri.getPath();
                    ((ProgressDialog) this.dialog).setMessage(path);
                }
                ((ProgressDialog) this.dialog).setCancelable(false);
                ((ProgressDialog) this.dialog).setIndeterminate(false);
                ((ProgressDialog) this.dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                ((ProgressDialog) this.dialog).setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(android.R.string.cancel), new DialogClickListener(this, 12));
                ((ProgressDialog) this.dialog).show();
                break;
        }
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Object[] objArr) {
        // Only mode 1 reacts: the maximum and position come from the fields, not from the
        // published values.
        switch (mode) {
            case 0:
                break;
            default:
                try {
                    ProgressDialog progressDialog = (ProgressDialog) this.dialog;
                    if (progressDialog != null) {
                        progressDialog.setMax(this.total);
                        ((ProgressDialog) this.dialog).setProgress(this.progress);
                    }
                } catch (NumberFormatException ex) {
                    BPUtils.reportError(ex);
                }
                break;
        }
        super.onProgressUpdate(objArr);
    }
    /**
     * Import from a file path, which doInBackground reads before any Uri.
     */
    public ArtistLoadTask(BaseSettingsActivity settingsActivity, String path) {
        mode = 1;
        this.activity = settingsActivity;
        total = 0;
        progress = 0;
        this.path = path;
    }

    /**
     * Import from a content Uri, used because path stays null.
     */
    public ArtistLoadTask(BaseSettingsActivity settingsActivity, Uri treeUri) {
        mode = 1;
        this.activity = settingsActivity;
        total = 0;
        progress = 0;
        this.source = treeUri;
    }
}
