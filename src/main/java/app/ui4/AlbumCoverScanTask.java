/*
 * Downloads album art for every library album that still shows the default small cover, reporting
 * each album on a progress dialog. The constructor casts the activity to SettingsActivity, so any
 * other BaseSettingsActivity throws ClassCastException. doInBackground updates three counters:
 * total, processed and successful. onProgressUpdate copies them into the dialog, and onPostExecute
 * closes it, sets RESULT_OK when at least one cover arrived and toasts the success count.
 */
package app.ui4;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import app.media.Album;
import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;
import app.library.LibraryQueries;
import app.library.SparseArrayHolder;
import app.ui2.DefaultArtCache;

import com.ixvivio.blackplayerfree.activities.SettingsActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public final class AlbumCoverScanTask extends AsyncTask<Void, String, Void> {

    public final BaseSettingsActivity activity;
    public final boolean running;
    public int successCount = 0;
    public int totalCount = 0;
    public int processedCount = 0;

    public AlbumCoverScanTask(BaseSettingsActivity activity) {
        this.activity = activity;
        running = true;
        // The settings screen opens the progress dialog under this name before starting the task.
        activity.exportDialog = ((SettingsActivity) activity).coverProgressDialog;
    }

    @Override
    public final Void doInBackground(Void... params) {
        ArrayList<Album> albums = null;
        SparseArrayHolder holder = LibraryQueries.getAlbumsWithOptions(activity,
                false,
                false);
        if (holder != null)
            albums = holder.items;
        // With no query result or no album list, the task ends with zero counts, and the toast
        // reports 0.
        if (albums == null) return null;

        totalCount = albums.size();
        // Loaded once and compared by reference below. An album whose getSmallCover returns this
        // very object is treated as lacking its own cover.
        FilteredBitmapDrawable defaultArt = DefaultArtCache.loadAlbumSmallArt(activity);

        // Without a network connection the loop never runs. totalCount is already set, but
        // processedCount stays 0.
        if (!BPUtils.isNetworkAvailable(activity))
            return null;

        for (Album album : albums) {
            processedCount++;
            // Each album is published before its cover check, so the dialog shows progress as
            // processed of total even for albums that are skipped. For example, it shows 3 of 120
            // while the third album is being checked.
            publishProgress(album.title);

            // Download only when the album still shows the default art
            if (AlbumArtHelper.getSmallCover(activity, album.id, defaultArt) == defaultArt || !running) {
                long startTime = System.currentTimeMillis();
                if (isCancelled())
                    return null;

                try {
                    // A false result or any throwable counts as a failure, and the scan goes on
                    // with the next album.
                    if (AlbumArtHelper.downloadAlbumArt(album, activity))
                        successCount++;
                } catch (Throwable ignored) {}

                // Pads each download to at least 200 ms. A 150 ms download sleeps for 50 ms, while
                // a 250 ms download gives -50 and moves straight to the next album.
                long duration = System.currentTimeMillis() - startTime;
                long remaining = 200 - duration;
                if (remaining <= 0) continue;
                try {
                    Thread.sleep(remaining);
                } catch (InterruptedException ignored) {}
            }

            if (isCancelled())
                return null;
        }
        return null;
    }

    @Override
    public final void onProgressUpdate(String... values) {
        try {
            // The dialog is nulled in onPostExecute, so updates that arrive later are ignored.
            if (activity.exportDialog != null) {
                activity.exportDialog.setMessage(values[0] +
                        "\n\n" +
                        activity.getString(R.string.Album_Cover_X_new,
                                String.valueOf(successCount)));
                activity.exportDialog.setMax(totalCount);
                activity.exportDialog.setProgress(processedCount);
            }
        } catch (NumberFormatException e) {
            BPUtils.reportError(e);
        }
    }
    @Override
    public final void onPostExecute(Void result) {
        try {
            if (activity.exportDialog != null) {
                activity.exportDialog.cancel();
                activity.exportDialog = null;
            }
        } catch (Throwable ignored) {
        }
        if (successCount > 0)
            activity.setResult(Activity.RESULT_OK);
        Toast.makeText(activity, activity.getString(R.string.Album_Cover_X_new,
                String.valueOf(successCount)), Toast.LENGTH_SHORT).show();
    }
}
