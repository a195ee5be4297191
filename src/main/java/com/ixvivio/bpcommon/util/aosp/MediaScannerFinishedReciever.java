package com.ixvivio.bpcommon.util.aosp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivio.bpcommon.ScannerService;

import app.data.LibraryDatabase;

import app.library.LibraryHelper;

/**
 * This receiver is invoked when a media scan is finished. It starts a rescan when one is needed,
 * otherwise it clears the library caches.
 */
public class MediaScannerFinishedReciever extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Other actions delivered to this receiver are ignored.
		if (action != null && action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
			// A rescan takes priority; caches are cleared only when the database reports no rescan
			// is needed.
			if(LibraryDatabase.isRescanNeeded(context)) {
				ScannerService.requestScan(context, true);
			} else {
				LibraryHelper.clearCaches();
			}
		}
	}
}
