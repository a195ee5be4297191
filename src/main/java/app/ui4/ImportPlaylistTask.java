/*
 * Imports playlists in the background behind a progress dialog that both constructors show right
 * away. With a non-empty file list, it bulk-scans those paths through LibraryQueries.scanFiles,
 * which reports back through onProgress so the dialog shows imported and total counts. Otherwise
 * it scans the single named file. If that does not return 1 and a uri is present, it parses the
 * uri as an M3U stream, matches the entries to tracks and creates a playlist named after the file.
 * onPostExecute dismisses the dialog and picks a toast from playlistCount or resultCode, while
 * onCancelled drops the activity reference.
 */
package app.ui4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.util.ArrayList;

import app.settings.EventDispatcher;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.helpers.M3uFormatter;
import app.scanner.ScanListener;
import app.ui2.DialogClickListener;

/**
 * Background Task for importing playlists
 */
public final class ImportPlaylistTask extends AsyncTask<Void, Void, Void>
        implements ScanListener {
    public Activity activity;
    public String name;
    public Uri uri;
    public ProgressDialog progressDialog;
    /**
     * Result codes as read in onPostExecute: 1 success, 2 cannot read the file, 3 no tracks, 4
     * unknown failure. Starting at 4 means a run that never sets it reports an unknown error.
     */
    public int resultCode = 4;

    // Bulk scan Params
    public ArrayList<String> files;
    /**
     * Written by onProgress during the bulk scan and read later by onProgressUpdate on the UI
     * thread.
     */
    public int totalCount;
    public int importedCount;
    public int playlistCount;
    public String currentName;

    public ImportPlaylistTask(Activity activity,
                              String name, Uri uri) {
        this.activity = activity;
        this.name = name;
        this.uri = uri;
        // The dialog is created and shown here, so it is visible before execute() is called.
        showProgressDialog(activity);
    }

    public ImportPlaylistTask(Activity activity, ArrayList<String> files) {
        this.activity = activity;
        this.files = files;
        showProgressDialog(activity);
    }

    public final void showProgressDialog(Activity activity) {
        // Show progress Dialog
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.importing));
        // The back key cannot dismiss the dialog; only its Cancel button, handled by
        // DialogClickListener with code 9, can act on it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(android.R.string.cancel),
                new DialogClickListener(this, 9));
        progressDialog.show();
    }

    /** Progress callback from LibraryQueries.scanFiles (bulk-file mode). */
    @Override
    public void onProgress(int totalCount, int importedCount, int playlistCount, String currentName) {
        this.totalCount = totalCount;
        this.importedCount = importedCount;
        this.playlistCount = playlistCount;
        this.currentName = currentName;
        // onProgressUpdate runs later on the UI thread and reads the fields then, so it may show
        // values from a later callback.
        publishProgress();
    }

    @Override
    public Void doInBackground(Void... args) {
        // A non-empty file list takes precedence; name and uri are ignored in bulk mode.
        if (!BPUtils.isNullOrEmpty(files)) {
            // Bulk scan: scan an array of files.
            File[] scanFiles = new File[files.size()];
            int i = 0;
            for (String path : files) {
                scanFiles[i++] = new File(path);
            }
            LibraryQueries.scanFiles(activity, scanFiles, this);
        } else if (name != null) {
            // Single-file scan
            resultCode = LibraryQueries.scanMediaFile(activity, name);
            // The content resolver path is tried only when the direct scan does not report success
            // and a uri was given.
            if (resultCode != 1 && uri != null) {
                // Read the playlist through the content resolver instead
                Activity activity = this.activity;
                // Stays 4 when the activity is null or an exception escapes below.
                int result = 4;
                if (activity != null) {
                    try {
                        uri.toString();
                        EventDispatcher playlist = null;
                        // Parse and open errors are swallowed, leaving playlist null, which ends
                        // in result 3.
                        try {
                            playlist = M3uFormatter.parsePlaylistStream(activity.getContentResolver().openInputStream(uri));
                        } catch (Throwable ignored) {
                        }
                        ArrayList tracks = null;
                        if (playlist != null) {
                            String[] entries = (String[]) playlist.entries;
                            // Track matching runs only when the playlist has at least one entry;
                            // otherwise tracks stays null and the result is 3.
                            if (entries != null && entries.length != 0) {
                                tracks = LibraryQueries.matchTracks(activity,
                                        LibraryQueries.getFileName(activity, uri), playlist);
                            }
                        }
                        if (tracks != null && !tracks.isEmpty()) {
                            String playlistName = LibraryQueries.getFileName(activity, uri);
                            // Falls back to the uri path when no display name can be resolved.
                            if (playlistName == null) {
                                playlistName = uri.getPath();
                            }
                            // Strip the file extension
                            if (playlistName != null && playlistName.length() > 1 && playlistName.contains(".")
                                    && playlistName.charAt(0) != '.') {
                                playlistName = playlistName.substring(0, playlistName.lastIndexOf('.'));
                            }
                            // createPlaylist's boolean maps to 1 on success and 4 on failure.
                            result = LibraryQueries.createPlaylist(activity, playlistName, null, tracks) ? 1 : 4;
                        } else {
                            result = 3;
                        }
                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                    }
                }
                resultCode = result;
            }
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Void... args) {
        // Called from onProgress in LibraryQueries.scanFiles
        progressDialog.setMessage(activity.getString(R.string.importing) + " " + importedCount
                + "/" + totalCount + " " + currentName);
    }

    @Override
    public void onCancelled() {
        // Dropping the activity makes the task release it; AsyncTask calls onCancelled instead of
        // onPostExecute after a cancel.
        progressDialog = null;
        activity = null;
    }

    @Override
    public void onPostExecute(Void result) {
        // name is captured because the code-2 message below appends it.
        final String name = this.name;
        if (activity == null)
            return;
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            if (!BPUtils.isNullOrEmpty(files)) {
                // Bulk import
                if (playlistCount == 0) {
                    BPUtils.showToast(activity,
                            activity.getString(R.string.playlist_import_failed),
                            Toast.LENGTH_SHORT);
                } else {
                    BPUtils.showToast(
                            activity,
                            activity.getString(R.string.X_playlists_imported,
                                    String.valueOf(playlistCount)),
                            Toast.LENGTH_SHORT);
                }
                // Bulk mode completes the activity result whatever the playlist count.
                ActivityLauncher.completeResult(activity);
            } else {
                // Single file import
                switch (resultCode) {
                    // Only code 1 completes the activity result; any code outside 1-4 shows
                    // nothing.
                    case 1:
                        BPUtils.showShortToast(activity, R.string.playlist_import_success);
                        ActivityLauncher.completeResult(activity);
                        break;
                    case 4:
                        BPUtils.showToast(activity,
                                activity.getString(R.string.playlist_import_failed)
                                        + "\n"
                                        + activity
                                        .getString(R.string.Error_unknown),
                                Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        BPUtils.showToast(activity,
                                activity.getString(R.string.playlist_import_failed)
                                        + "\n"
                                        + activity
                                        .getString(R.string.No_Tracks_found),
                                Toast.LENGTH_SHORT);
                        break;
                    // Code 2 can only come from scanMediaFile, since the uri fallback sets 1, 3 or
                    // 4; it shows two long toasts that both name the file.
                    case 2: {
                        BPUtils.showToast(activity,
                                activity.getString(R.string.playlist_import_failed)
                                        + "\n"
                                        + activity.getString(R.string.cannot_read_file)
                                        + "\n" + name, Toast.LENGTH_LONG);
                        BPUtils.showToast(activity,
                                "Try import Playlist with different file manager.\n"
                                        + name, Toast.LENGTH_LONG);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            BPUtils.reportError(e);
        }
        // Cleared after use so the finished task holds no activity reference.
        activity = null;
        super.onPostExecute(result);
    }
}
