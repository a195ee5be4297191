/*
 * Client-side proxy that sends paid-event values to a remote IOnPaidEventListener as Binder
 * transactions.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzs;
import com.google.android.gms.internal.ads.zzatj;

// Binder proxy for the remote IOnPaidEventListener.
public final class OnPaidEventProxy extends zzatj implements PaidEventListener {
    public OnPaidEventProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    public final void onPaidEvent(zzs value) throws RemoteException {
        // The value is written into the parcel before the parcel is sent with transaction code 1.
        Parcel parcel = zza();
        com.google.android.gms.internal.ads.zzatl.zzd(parcel, value);
        zzbh(1, parcel);
    }
}
