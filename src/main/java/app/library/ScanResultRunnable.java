/*
 * Runs scan updates on the handler's thread. Mode 1 appends a running count of found files to the
 * progress dialog. Mode 0 reports the final count, closes the dialog and disconnects the scanner
 * connection. The constructor used fixes the mode and what source is cast to in run.
 */
package app.library;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import app.scan.ScanProgress;
import app.ui.MediaScanTask;
import app.ui4.BaseSettingsActivity;
import app.ui4.PreferenceClickListener2;

public final class ScanResultRunnable implements Runnable {
	
	// 0: scan finished, 1: progress update for one found file
	public final int mode;
	public final Object source;
	
	public ScanResultRunnable(MediaScanTask task) {
		mode = 0;
		source = task;
	}


	public ScanResultRunnable(MediaScanner scanner, Uri uri, String path) {
		mode = 1;
		source = scanner;
	}
	
	@Override
	public void run() {
		
		switch (this.mode) {
		case 0:
			MediaScanner scanner = (MediaScanner) ((MediaScanTask) source).target;
			final ScanProgress progress = scanner.progress;
			int scannedCount = scanner.scannedCount;
			final ProgressDialog dialog = ((ProgressDialog) progress.dialog);
			final PreferenceClickListener2 listener = ((PreferenceClickListener2) progress.listener);
			// Any exception in the finish steps is swallowed, so the steps after it, such as the
			// disconnect, are skipped without notice.
			try {
				BaseSettingsActivity activity = listener.activity;
				Toast.makeText(activity, "" + "Scan finished, found " + scannedCount + " possible audio files.", Toast.LENGTH_LONG).show();
				if (dialog.isShowing()) dialog.dismiss();
				// -1 is Activity.RESULT_OK, and it is set only when at least one file was found.
				if (scannedCount > 0) activity.setResult(-1);
				LibraryHelper.clearCaches();
				MediaScanner mediaHolder = activity.mediaHolder;
				if (mediaHolder != null) {
					MediaScanTask task = mediaHolder.task;
					if (task != null) task.recursive = false;
					mediaHolder.connection.disconnect();
				}
			} catch (Throwable thr) { }
			return;
		default:
			final ScanProgress progress1 = ((MediaScanner) source).progress;
			ProgressDialog dialog1 = ((ProgressDialog) progress1.dialog);
			// The shared count is incremented first; with count 4 and message "Scanning" the
			// dialog then shows "Scanning\nFound 5 possible audio files."
			final int newCount = ++progress1.count;
			CharSequence message = ((String) progress1.message) + "\nFound " +
					newCount + " possible audio files.";
			dialog1.setMessage(message);
			return;
		}
		
	}
}
