/*
 * Runs the library's album-cover repair off the UI thread while a horizontal progress dialog
 * reports on it. The repair calls onProgress from the background thread, and that method only
 * stores numbers in fields. onProgressUpdate later copies those fields into the dialog on the UI
 * thread. When the repair returns, its count becomes the final result, and onPostExecute closes
 * the dialog and shows that count in a toast.
 */
package app.ui4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import app.data.ArtworkProgressListener;
import app.data.LibraryDatabase;
import app.library.AlbumArtHelper;
import app.ui2.DialogClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public final class AlbumCoverRepairTask extends AsyncTask<Void, Void, Void> implements ArtworkProgressListener {

    public final BaseSettingsActivity activity;
    /**
     * Created in onPreExecute and nulled in onPostExecute. The null check in onProgressUpdate
     * guards against updates that arrive after the dialog is gone.
     */
    public ProgressDialog progressDialog;
    public int maxProgress = 0;
    public int progress = 0;
    public int resultCount = 0;

    public AlbumCoverRepairTask(BaseSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(int max, int i, int resultCount1) {
        maxProgress = max;
        progress = i;
        resultCount = resultCount1;
        // The update carries no value, so onProgressUpdate reads these fields when it runs. A
        // later callback can overwrite them first, and then only the latest numbers are shown.
        publishProgress((Void) null);
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.pref_album_cover_repair);
        progressDialog.setMessage("Initializing");
        progressDialog.setIcon(R.drawable.ic_action_download);
        // The dialog can't be cancelled with back, so the neutral button is its only way out. That
        // button is handled by DialogClickListener with code 11.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                activity.getString(android.R.string.cancel), new DialogClickListener(this, 11));
        progressDialog.show();
    }

    @Override
    public final Void doInBackground(Void... params) {
        // The count returned by the repair overwrites whatever onProgress last stored.
        resultCount = LibraryDatabase.repairAlbumCovers(activity, this);
        AlbumArtHelper.coverFlags.clear();
        return null;
    }

    @Override
    public final void onProgressUpdate(Void... values) {
        try {
            if (progressDialog != null) {
                progressDialog.setMessage(activity.getString(R.string.Album_Cover_X_new,
                        String.valueOf(resultCount)));
                progressDialog.setMax(maxProgress);
                progressDialog.setProgress(progress);
            }
        } catch (NumberFormatException e) {
            BPUtils.reportError(e);
        }
    }

    @Override
    public final void onPostExecute(Void result) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Throwable ignored) {
        }
        // RESULT_OK is set only when at least one cover was found. With zero, the result is left
        // untouched, but the toast still reports 0.
        if (resultCount > 0) {
            activity.setResult(Activity.RESULT_OK);
        }
        Toast.makeText(activity, activity.getString(R.string.Album_Cover_X_new,
                String.valueOf(resultCount)), Toast.LENGTH_SHORT).show();
    }
}
