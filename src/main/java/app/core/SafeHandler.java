/*
 * Wraps the ad handler's two dispatch paths with different failure rules: handleMessage reports
 * exceptions and keeps running, while zza rethrows every throwable after an optional flag read.
 */
package app.core;

import android.os.Looper;
import android.os.Message;

import app.ui.AdsCore;

import com.google.android.gms.internal.ads.zzbdh;
import com.google.android.gms.internal.ads.zzflm;

public final class SafeHandler extends zzflm {
    public SafeHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            // An exception here goes to the error reporter under the AdMobHandler.handleMessage
            // tag and is not propagated.
            super.handleMessage(msg);
        } catch (Exception e) {
            AdsCore.instance.errorReporter.zzu(e, "AdMobHandler.handleMessage");
        }
    }

    @Override
    public final void zza(Message msg) {
        try {
            super.zza(msg);
        } catch (Throwable e) {
            AdsCore core = AdsCore.instance;
            AppConstants settings = core.constants;
            if (core.errorReporter.zzc() != null) {
                try {
                    ((Boolean) zzbdh.zzb.zze()).booleanValue();
                } catch (IllegalStateException e2) {
                }
            }
            throw e;
        }
    }
}
