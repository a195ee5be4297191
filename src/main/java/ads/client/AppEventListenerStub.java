/*
 * Receives IAppEventListener calls on the service side. asInterface turns an IBinder into an
 * AppEventListener, and zzbE unpacks each incoming transaction and hands it to onAppEvent, which
 * subclasses implement.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzatk;

// Binder stub that dispatches incoming IAppEventListener transactions.
public abstract class AppEventListenerStub extends zzatk implements AppEventListener {
    public static AppEventListener asInterface(IBinder binder) {
        // A binder in the same process yields its local object directly; otherwise a new proxy
        // wraps the remote binder.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAppEventListener");
        return local instanceof AppEventListener ? (AppEventListener) local : new AppEventListenerProxy(binder);
    }

    public AppEventListenerStub(String descriptor) {
        super(descriptor);
    }

    @Override
    public final boolean zzbE(int transactionCode, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Only code 1 is handled, and any other code returns false to report that it was not
        // handled.
        if (transactionCode != 1) {
            return false;
        }
        // The strings must be read in the order they were written: name first, then data.
        String name = parcel.readString();
        String data = parcel.readString();
        com.google.android.gms.internal.ads.zzatl.zzc(parcel);
        onAppEvent(name, data);
        reply.writeNoException();
        return true;
    }
}
