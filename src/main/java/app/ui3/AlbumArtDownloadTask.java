/*
 * Runs the cover download off the UI thread and then, back on it, closes the dialog and either
 * shows the failure message as a toast or asks a Refreshable activity to reload its library. A
 * null result means success; any string is shown as is.
 */
package app.ui3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.musicplayer.blackplayerfree.R;

import app.library.AlbumArtHelper;
import app.media.Album;
import app.ui4.Refreshable;

/**
 * Downloads the cover of one album behind a progress dialog; the result is null on success or
 * the message to show.
 */
public final class AlbumArtDownloadTask extends AsyncTask<Void, String, String> {
	public final Album album;
	public final Activity activity;
	public final ProgressDialog dialog;

	public AlbumArtDownloadTask(Album album, Activity activity, ProgressDialog dialog) {
		this.album = album;
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public String doInBackground(Void... params) {
		if (AlbumArtHelper.downloadAlbumArt(album, activity)) {
			return null;
		}
		return activity.getString(R.string.no_cover_found);
	}

	@Override
	public void onPostExecute(String message) {
		try {
			// Any exception from dismiss is ignored so the handling below still runs.
			dialog.dismiss();
		} catch (Exception e) {
		}
		// A finishing activity gets neither a toast nor a refresh.
		if (activity.isFinishing()) {
			return;
		}
		// On success an activity that is not Refreshable gets no further update.
		if (message != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		} else if (activity instanceof Refreshable) {
			((Refreshable) activity).refreshLibrary();
		}
	}
}
