/*
 * Shows an error dialog when an ad load reports an error, using the context given at construction.
 */
package app.core;

import android.content.Context;

import ads.client.AdErrorListener;
import ads.client.AdLoadHandler;

import com.google.android.gms.ads.internal.client.zze;

public final class ErrorDialogListener extends AdErrorListener {
    public final Context context;

    public ErrorDialogListener(AdLoadHandler core, Context context) {
        super();
        this.context = context;
    }

    @Override // ads.client.AdErrorListener
    public final void zze(zze error) {
        // A null error is ignored and no dialog is shown.
        if (error == null) {
            return;
        }

        AdLoadHandler.showDialog(error.d, this.context, true, true);
    }
}
