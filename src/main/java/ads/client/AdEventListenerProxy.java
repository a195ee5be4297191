/*
 * Client-side Binder proxy implementing AdEventListener, with the interface descriptor supplied by
 * the caller rather than fixed here.
 */
package ads.client;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzatj;

// Binder proxy that forwards the event as transaction 1.
public final class AdEventListenerProxy extends zzatj implements AdEventListener {
    @Override
    public final void onEvent() throws RemoteException {
        zzbh(1, zza());
    }

    /**
     * expectedInterface goes straight to the base class, so this one proxy class can serve any
     * descriptor it is given.
     */
    public AdEventListenerProxy(IBinder binder, String expectedInterface) {
        super(binder, expectedInterface);
    }
}
