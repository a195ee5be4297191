/*
 * Binder carrying one ScannerService reference, set at construction and never reassigned.
 */
package app.scanner;

import android.os.Binder;

import com.ixvivio.bpcommon.ScannerService;

public final class LocalBinder extends Binder {
    public final ScannerService service;

    public LocalBinder(ScannerService service) {
        this.service = service;
    }
}
