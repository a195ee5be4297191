/*
 * Receives media scanner callbacks. It counts each file the scanner returned a Uri for, and when a
 * ScanProgress is attached it posts a progress update to the handler's thread.
 */
package app.library;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseIntArray;

import app.scan.ScanProgress;
import app.ui.MediaScanTask;

public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
	
	public static final AudioFileFilter AUDIO_FILTER = new AudioFileFilter(1);
	
	public Context context;
	public MediaScannerConnection connection;
	
	public SparseIntArray pendingIds;
	public MediaScanTask task;
	public Handler handler;
	public int scannedCount;
	public ScanProgress progress;
	
	@Override
	public void onMediaScannerConnected() {}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// A null Uri is skipped: the file is neither counted nor reported.
		if (uri == null) return;
		ScanProgress holder = progress;
		if (holder != null) {
			handler.post(new ScanResultRunnable(this, uri, path));
		}
		// Counted even when no progress holder is attached; the finish message reads this total.
		scannedCount++;
	}
}
