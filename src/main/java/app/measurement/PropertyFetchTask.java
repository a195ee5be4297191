/*
 * Fetches user properties from the connected measurement service for a package and event name, and
 * hands the result back in one of two ways. Mode 0, set by the constructor taking a zzcf, converts
 * the returned properties into a Bundle and passes it to the dispatcher from a finally block. Mode
 * 1, set by the constructor taking an AtomicReference, stores the returned list in the reference
 * and notifies a thread waiting on it. In both modes a successful call restarts the client's idle
 * timer, while a missing service or a RemoteException is logged and yields an empty result.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.measurement.internal.zzlk;
import com.google.android.gms.measurement.internal.zzq;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class PropertyFetchTask implements Runnable {
    public final ServiceClient owner;
    public final zzq options;
    public final String eventName;
    public final String packageName;
    public final boolean includeInternal;
    // zzcf for mode 0, AtomicReference for mode 1
    public final Object callback;
    public final int mode;

    /**
     * Selects mode 0; the callback receives a Bundle, which is empty whenever the fetch fails.
     */
    public PropertyFetchTask(ServiceClient owner, String packageName, String eventName, zzq options, boolean includeInternal, zzcf callback) {
        this.mode = 0;
        this.owner = owner;
        this.packageName = packageName;
        this.eventName = eventName;
        this.options = options;
        this.includeInternal = includeInternal;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                zzcf resultCallback = (zzcf) this.callback;
                ServiceClient serviceClient = this.owner;
                AppSettings appSettings = (AppSettings) serviceClient.host;
                Bundle bundle = new Bundle();
                try {
                    ServiceInterface serviceInterface = serviceClient.service;
                    // Returning here still runs the finally block, so the callback gets the empty
                    // bundle.
                    if (serviceInterface == null) {
                        AnalyticsLogger logger = appSettings.logger;
                        AppSettings.ensureInitialized(logger);
                        logger.error.logWithArgs(this.packageName, "Failed to get user properties; not connected to service", this.eventName);
                        return;
                    }
                    List list = serviceInterface.getUserProperties(this.packageName, this.eventName, this.includeInternal, this.options);
                    Bundle properties = new Bundle();
                    if (list != null) {
                        // Each property is put under the name value with the first non-null of the
                        // three checked values. A property whose three values are all null is left
                        // out, and a later property with the same name replaces an earlier one in
                        // the bundle.
                        for (Object item : list) {
                            zzlk property = (zzlk) item;
                            String stringValue = property.g;
                            String name = property.d;
                            if (stringValue != null) {
                                properties.putString(name, stringValue);
                            } else if (property.f != null) {
                                properties.putLong(name, property.f);
                            } else if (property.i != null) {
                                properties.putDouble(name, property.i);
                            }
                        }
                    }
                    // A failure while reading the list still delivers the empty bundle
                    bundle = properties;
                    // Reached only after a successful call, so failures leave the idle timer as it
                    // was.
                    serviceClient.restartIdleTimer();
                } catch (RemoteException remoteException) {
                    AnalyticsLogger logger = appSettings.logger;
                    AppSettings.ensureInitialized(logger);
                    logger.error.logWithArgs(this.packageName, "Failed to get user properties; remote exception", remoteException);
                } finally {
                    ResultDispatcher dispatcher = appSettings.dispatcher;
                    AppSettings.ensureCreated(dispatcher);
                    dispatcher.sendBundle(resultCallback, bundle);
                }
                return;
            }
            default: {
                AtomicReference result = (AtomicReference) this.callback;
                // notify requires holding this monitor; calling it outside the synchronized block
                // would throw IllegalMonitorStateException.
                synchronized (result) {
                    try {
                        ServiceInterface serviceInterface = this.owner.service;
                        if (serviceInterface == null) {
                            AnalyticsLogger logger = ((AppSettings) this.owner.host).logger;
                            AppSettings.ensureInitialized(logger);
                            logger.error.logWithThreeArgs("(legacy) Failed to get user properties; not connected to service", null, this.packageName, this.eventName);
                            // An empty list is stored so the waiting thread reads a non-null
                            // result when no service is connected.
                            result.set(Collections.emptyList());
                        } else {
                            if (TextUtils.isEmpty(null)) {
                                result.set(serviceInterface.getUserProperties(this.packageName, this.eventName, this.includeInternal, this.options));
                            } else {
                                result.set(serviceInterface.getUserPropertiesByAppId(null, this.packageName, this.eventName, this.includeInternal));
                            }
                            this.owner.restartIdleTimer();
                        }
                    } catch (RemoteException remoteException) {
                        AnalyticsLogger logger = ((AppSettings) this.owner.host).logger;
                        AppSettings.ensureInitialized(logger);
                        logger.error.logWithThreeArgs("(legacy) Failed to get user properties; remote exception", null, this.packageName, remoteException);
                        result.set(Collections.emptyList());
                    } finally {
                        // Wakes the thread waiting on the reference
                        result.notify();
                    }
                }
                return;
            }
        }
    }

    /**
     * Selects mode 1. The result is set on success, on a missing service or on a RemoteException,
     * and it is notified in every case.
     */
    public PropertyFetchTask(ServiceClient owner, AtomicReference result, String packageName, String eventName, zzq options, boolean includeInternal) {
        this.mode = 1;
        this.owner = owner;
        this.callback = result;
        this.packageName = packageName;
        this.eventName = eventName;
        this.options = options;
        this.includeInternal = includeInternal;
    }
}
