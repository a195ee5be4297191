/*
 * Adapts the EventListener interface onto a zzci delegate, passing each event's origin, name,
 * bundle and timestamp through unchanged.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzci;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class ServiceEventForwarder
implements EventListener {
    public final zzci delegate;
    public final AppMeasurementDynamiteService service;

    public ServiceEventForwarder(AppMeasurementDynamiteService service, zzci delegate) {
        this.service = service;
        this.delegate = delegate;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle bundle, long timestamp) {
        try {
            this.delegate.zze(origin, name, bundle, timestamp);
            return;
        }
        catch (RemoteException remoteException) {
            AppSettings appSettings = this.service.c;
            if (appSettings != null) {
                AnalyticsLogger logger = appSettings.logger;
                AppSettings.ensureInitialized(logger);
                logger.warning.logWithArg(remoteException, "Event listener threw exception");
                return;
            }
            return;
        }
    }
}
