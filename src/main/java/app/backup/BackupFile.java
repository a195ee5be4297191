/*
 * Connects the import thread and the dialog. The thread polls isCancelled and calls onProgress,
 * which posts the message change to the UI thread.
 */
package app.backup;

import android.app.Activity;
import android.app.ProgressDialog;

import com.musicplayer.blackplayerfree.R;

import app.scanner.ScanListener;

/**
 * Progress and cancel state shared by a playlist restore: the dialog's Cancel button sets
 * cancelled, and the import loop polls it and reports progress into the dialog.
 */
public final class BackupFile implements ScanListener {
	public Activity activity;
	public ProgressDialog dialog;
	public volatile boolean cancelled;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/** Called on the import thread; the dialog text is set on the UI thread. */
	@Override
	public void onProgress(final int totalTracks, final int processed, final int totalPlaylists, final String currentItem) {
		// Both fields are read once into locals, so the posted Runnable uses the pair seen at call
		// time.
		final Activity a = activity;
		final ProgressDialog d = dialog;
		if (a == null || d == null) {
			return;
		}
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread, so an update queued before a cancel does not
				// overwrite the dialog afterwards. For example, 3 of 10 with item "Rock" shows the
				// importing text followed by "3/10 Rock".
				if (!cancelled) {
					d.setMessage(a.getString(R.string.importing) + " " + processed + "/" + totalTracks + " " + (currentItem != null ? currentItem : ""));
				}
			}
		});
	}
}
