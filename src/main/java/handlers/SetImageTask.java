/*
 * Saves the gallery pick as artwork on a background thread and records the outcome in success.
 * Back on the main thread, it closes the dialog and reports the result.
 */
package handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvivio.bpcommon.activity.ArtistImagePickerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.library.ArtworkLoader;

/**
 * Sets the image picked from the gallery as the artist's image, then closes the progress dialog.
 * On success the picker returns RESULT_OK and finishes; on failure it stays open.
 */
public final class SetImageTask extends AsyncTask<Void, Void, Void> {
	public final ArtistImagePickerActivity activity;
	public final Intent data;
	public final ProgressDialog progress;
	/** 1: artist image. */
	public final int mode;
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask orders the two.
	 */
	public boolean success;

	public SetImageTask(ArtistImagePickerActivity activity, Intent data, ProgressDialog progress, int mode) {
		this.activity = activity;
		this.data = data;
		this.progress = progress;
		this.mode = mode;
	}

	@Override
	public final Void doInBackground(Void... params) {
		try {
			// A null intent or a missing artist counts as failure without calling the loader. The
			// image is keyed by the artist's title.
			success = data != null && activity.artist != null
					&& ArtworkLoader.loadFromUri(activity, data.getData(), activity.artist.title);
		} catch (Throwable e) {
			BPUtils.reportError(e);
			success = false;
		}
		return null;
	}

	@Override
	public final void onPostExecute(Void result) {
		try {
			// The dialog may already be gone or its window detached. Dismiss failures are ignored
			// so the result is still reported.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		} catch (Exception ignored) {
		}

		if (success) {
			activity.setResult(Activity.RESULT_OK);
			Toast.makeText(activity, R.string.image_set_image_success, Toast.LENGTH_LONG).show();
			activity.finish();
		} else {
			Toast.makeText(activity, R.string.image_set_image_failed, Toast.LENGTH_LONG).show();
		}
	}
}
