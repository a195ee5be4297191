/*
 * Imports playlist files from a backup on a background thread and then reports how many were
 * imported. doInBackground stores the count in importedCount, which onPostExecute reads on the UI
 * thread. If the activity was destroyed meanwhile, nothing else happens. Otherwise the progress
 * dialog is cancelled, and a non-zero count refreshes the activity and notifies the playback
 * controller. A dialog then shows the count and the playlists directory.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.backup.BackupFile;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.ui2.DialogNoopListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public final class PlaylistRestoreTask extends AsyncTask<Void, Void, Void> {
    public final NowPlayingBaseActivity activity;
    public final BackupFile backupFile;
    public final ProgressDialog progressDialog;
    public int importedCount;

    public PlaylistRestoreTask(NowPlayingBaseActivity activity,
                               BackupFile backupFile, ProgressDialog progressDialog) {
        importedCount = 0;
        this.activity = activity;
        this.backupFile = backupFile;
        this.progressDialog = progressDialog;
    }

    @Override
    public final Void doInBackground(Void... params) {
        System.currentTimeMillis();

        importedCount = LibraryQueries.importPlaylistFiles(activity, backupFile);

        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // A destroyed activity cannot host the dialog, so the result is dropped, and the progress
        // dialog is not cancelled here either.
        if (activity.isDestroyed()) {
            return;
        }

        // Errors from cancelling are swallowed so the summary dialog still appears.
        try {
            progressDialog.cancel();
        } catch (Throwable t) {
        }

        // A count of zero skips the refresh and the notification, but the dialog still reports 0
        // imported.
        if (importedCount != 0) {
            activity.refreshState();
            PlaybackController.instance.notifyPlaylistsChanged(-1L);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.playlists_restoring_from_backup);
        String s = BPUtils.getPlaylistsDirectory();
        // When no playlists directory is known, the unknown-error string is shown in its place.
        String playlistDirectory = s != null ? s : activity.getString(R.string.Error_unknown);
        builder.setMessage(activity.getString(R.string.X_playlists_imported, String.valueOf(importedCount)) + "\n\n" + playlistDirectory);
        builder.setPositiveButton(android.R.string.ok, new DialogNoopListener(15));

        // Any exception from show is ignored, so no summary appears in that case.
        try {
            builder.show();
        } catch (Exception ignored) {
        }
    }
}
