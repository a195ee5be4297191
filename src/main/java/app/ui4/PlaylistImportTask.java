/*
 * Imports playlists on a worker thread and reports the count in a dialog. doInBackground imports
 * only when an import source is found, otherwise importedCount stays 0. onPostExecute closes the
 * progress dialog, refreshes the activity if anything was imported and shows the count with an OK
 * button.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.data.LibraryDatabase;
import app.ui2.DialogNoopListener;

import com.musicplayer.blackplayerfree.R;

public final class PlaylistImportTask extends AsyncTask<Void, Void, Void> {
    public final NowPlayingBaseActivity activity;
    public final ProgressDialog progressDialog;
    public int importedCount = 0;

    public PlaylistImportTask(NowPlayingBaseActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public Void doInBackground(Void[] params) {
        System.currentTimeMillis();
        NowPlayingBaseActivity d = this.activity;
        if (LibraryDatabase.getImportSource(d) != null) {
            this.importedCount = LibraryDatabase.importPlaylists(d, false, null);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        try {
            // A failure while closing the progress dialog is ignored so the result dialog can
            // still be shown.
            this.progressDialog.cancel();
        } catch (Throwable ignored) {
        }
        NowPlayingBaseActivity d = this.activity;
        // Nothing is refreshed or shown for an activity that has already been destroyed.
        if (!d.isDestroyed()) {
            if (this.importedCount != 0) {
                d.refreshState();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(d);
            builder.setTitle(R.string.playlist_import);
            // The count is passed as a string, so 3 fills the message placeholder as "3".
            builder.setMessage(d.getString(R.string.X_playlists_imported, String.valueOf(this.importedCount)));
            builder.setPositiveButton(android.R.string.ok, new DialogNoopListener(16));
            try {
                builder.show();
            } catch (Exception ignored2) {
            }
        }
    }
}
