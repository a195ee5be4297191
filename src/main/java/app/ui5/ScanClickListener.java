/*
 * Click handler on the library test screen that starts a library scan. Action 0 starts
 * ScannerService with the auto_start and clean_mode extras, as a foreground service when the
 * playback service's flag requires it. Any other action scans through the bound scanner when the
 * fragment is bound; otherwise it starts and binds the service, so a later click can scan.
 */
package app.ui5;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;

import java.io.File;

import app.scanner.MusicPlaybackService;
import notification.NotificationHelper;

public final class ScanClickListener implements View.OnClickListener {
	public ScanClickListener(AudioLibraryTestFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	public final int action;
	public final AudioLibraryTestFragment fragment;

	@Override
	public final void onClick(View v) {
		switch (this.action) {
		case 0:
			Context context = fragment.getActivity();
			if (context != null) {
				Intent scanIntent = new Intent(context,
						ScannerService.class);
				scanIntent.putExtra("auto_start", true);
				scanIntent.putExtra("clean_mode", true);
				// Starting a foreground service can throw, so failures are reported instead of
				// crashing the click.
				if (MusicPlaybackService.useForegroundNotification) {
					try {
						NotificationHelper.startForegroundService(context,
								scanIntent);
					} catch (Throwable t) {
						BPUtils.reportError(t);
					}
				} else {
					context.startService(scanIntent);
				}
			}
			break;
		default:
			if (fragment.bound
					&& fragment.scanner != null) {
				// check that external storage is there and readable
				File sd = Environment.getExternalStorageDirectory();
				if (sd != null) {
					if (sd.exists()) {
						if (sd.canRead()) {
							fragment.scanner.beginScan(
									true, false, false);
						}
					}
				}
				break;
			}

			// Not bound yet: the service is started so it outlives the binding, then bound through
			// the fragment's connection. No scan starts on this click.
			final Context act = fragment.getActivity();

			act.startService(new Intent(act, ScannerService.class));
			act.bindService(new Intent(act, ScannerService.class),
					fragment.serviceConnection,
					android.content.Context.BIND_AUTO_CREATE);
			break;
		}
	}
}
