/*
 * Callback interface that receives one event object across a Binder connection.
 */
package ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zze;

public interface AdEventCallback extends IInterface {
    void onEvent(zze event);
}
