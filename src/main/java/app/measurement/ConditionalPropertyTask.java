/*
 * Fetches conditional properties for appId and origin from the service's remoteService in one of
 * two modes, chosen by the constructor used. Mode 0 stores the list in an AtomicReference while
 * holding its monitor, then wakes a thread waiting on it. Mode 1 converts the list with
 * PlaybackState.toResultList and delivers it to a zzcf callback through app.utils. In both modes,
 * a missing connection or a RemoteException logs an error, and the caller receives an empty list
 * instead of the remote result.
 */
package app.measurement;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.measurement.internal.zzq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ConditionalPropertyTask implements Runnable {
    // 0: stores the result in an AtomicReference and notifies waiters; 1: hands the result to a zzcf
    public final int taskType;
    public final ActionBarClickListener service;
    public final String appId;
    public final String origin;
    public final zzq requestInfo;
    /**
     * Holds an AtomicReference when taskType is 0 and a zzcf when it is 1. run casts it according
     * to taskType, so each constructor sets the two fields together.
     */
    public final Object resultHolder;

    public ConditionalPropertyTask(ActionBarClickListener service, AtomicReference resultHolder, String appId, String origin, zzq requestInfo) {
        this.taskType = 0;
        this.service = service;
        this.resultHolder = resultHolder;
        this.appId = appId;
        this.origin = origin;
        this.requestInfo = requestInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                AtomicReference atomicReference = (AtomicReference) this.resultHolder;
                // notify() requires holding the reference's monitor; without it, the call would
                // throw IllegalMonitorStateException.
                synchronized (atomicReference) {
                    try {
                        try {
                            ActionBarClickListener service = this.service;
                            FileImportTask remoteService = service.remoteService;
                            // With no connected service the reference still receives an empty
                            // list, so a woken thread finds a list rather than an unset value.
                            if (remoteService == null) {
                                PlaylistFileFilter log = ((MeasurementApp) service.host).log;
                                MeasurementApp.checkInitialized(log);
                                log.error.logWithThreeArgs("(legacy) Failed to get conditional properties; not connected to service", null, this.appId, this.origin);
                                ((AtomicReference) this.resultHolder).set(Collections.EMPTY_LIST);
                            } else {
                                if (TextUtils.isEmpty(null)) {
                                    zzq requestInfo = this.requestInfo;
                                    ((AtomicReference) this.resultHolder).set(remoteService.getConditionalProperties(this.appId, this.origin, requestInfo));
                                } else {
                                    ((AtomicReference) this.resultHolder).set(remoteService.getConditionalPropertiesForApp(null, this.appId, this.origin));
                                }
                                // Reported only after a successful remote call; both failure paths
                                // skip it.
                                this.service.onServiceUsed();
                            }
                            atomicReference = (AtomicReference) this.resultHolder;
                        } catch (RemoteException e) {
                            // A remote failure also produces an empty list, and the error log
                            // includes the exception.
                            PlaylistFileFilter log = ((MeasurementApp) this.service.host).log;
                            MeasurementApp.checkInitialized(log);
                            log.error.logWithThreeArgs("(legacy) Failed to get conditional properties; remote exception", null, this.appId, e);
                            ((AtomicReference) this.resultHolder).set(Collections.EMPTY_LIST);
                            atomicReference = (AtomicReference) this.resultHolder;
                        }
                        // Wakes one thread waiting on the reference, whichever branch filled it.
                        atomicReference.notify();
                        return;
                    } catch (Throwable th) {
                        ((AtomicReference) this.resultHolder).notify();
                        // The notify just above runs for any other throwable before it is
                        // rethrown, so a thread waiting on the reference is still woken.
                        throw th;
                    }
                }
            // Mode 1, which only the second constructor sets.
            default:
                ActionBarClickListener service = this.service;
                MeasurementApp app = (MeasurementApp) service.host;
                // Starts as an empty list, so the finally block has a list to send even when the
                // call fails.
                ArrayList results = new ArrayList();
                try {
                    FileImportTask remoteService = service.remoteService;
                    if (remoteService == null) {
                        PlaylistFileFilter log = app.log;
                        MeasurementApp.checkInitialized(log);
                        log.error.logWithTwoArgs(this.appId, "Failed to get conditional properties; not connected to service", this.origin);
                        return;
                    } else {
                        zzq requestInfo = this.requestInfo;
                        // The converted results replace the empty list before the return, and the
                        // finally block then sends them.
                        results = PlaybackState.toResultList(remoteService.getConditionalProperties(this.appId, this.origin, requestInfo));
                        service.onServiceUsed();
                        return;
                    }
                } catch (RemoteException e) {
                    PlaylistFileFilter log = app.log;
                    MeasurementApp.checkInitialized(log);
                    log.error.logWithThreeArgs("Failed to get conditional properties; remote exception", this.appId, this.origin, e);
                    return;
                } finally {
                    PlaybackState playbackState = app.utils;
                    MeasurementApp.checkNotNull(playbackState);
                    // Runs on every exit, including the early return and the RemoteException path.
                    // For example, with no connection the callback receives the empty list.
                    playbackState.sendResult((zzcf) this.resultHolder, results);
                }
        }
    }

    /**
     * Mode 1: results go to the callback instead of a shared reference.
     */
    public ConditionalPropertyTask(ActionBarClickListener service, String appId, String origin, zzq requestInfo, zzcf callback) {
        this.taskType = 1;
        this.service = service;
        this.appId = appId;
        this.origin = origin;
        this.requestInfo = requestInfo;
        this.resultHolder = callback;
    }
}
