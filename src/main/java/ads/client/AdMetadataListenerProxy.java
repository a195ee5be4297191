/*
 * Proxy whose descriptor is fixed to IAdMetadataListener; it declares no calls of its own, so it
 * offers only inherited behavior.
 */
package ads.client;

import android.os.IBinder;

// Binder proxy for the remote IAdMetadataListener.
public final class AdMetadataListenerProxy extends com.google.android.gms.internal.ads.zzatj implements AdMetadataListener {
    public AdMetadataListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IAdMetadataListener");
    }
}
