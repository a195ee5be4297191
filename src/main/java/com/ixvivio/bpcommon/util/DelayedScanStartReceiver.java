/*
 * Broadcast receiver that requests a library scan through ScannerService.requestScan, reporting
 * any thrown error instead of letting it leave onReceive.
 */
package com.ixvivio.bpcommon.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivio.bpcommon.ScannerService;

public class DelayedScanStartReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            ScannerService.requestScan(context, true);
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }

    }
}
