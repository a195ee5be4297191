/*
 * Binder interface for a single event with no arguments that may throw RemoteException.
 */
package ads.client;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdEventListener extends IInterface {
    void onEvent() throws RemoteException;
}
