/*
 * Registers one shared receiver for screen on, screen off and user present broadcasts, using a
 * settings flag to choose the registration call. Unregistering either drops a receiver from a weak
 * map or unregisters it from the context, depending on useMap, which is read in register.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import ads.client.AdsGlobals;
import app.task.ReceiverCompat;

import com.google.android.gms.internal.ads.zzbbf;

import java.util.WeakHashMap;

public final class ScreenReceiverRegistry {
    /**
     * Guards register so the receiver is registered at most once.
     */
    public boolean registered = false;
    public boolean useMap;
    public final ControlReceiver receiver;
    public final WeakHashMap<BroadcastReceiver, IntentFilter> receivers;
    public Context appContext;

    public ScreenReceiverRegistry() {
        this.receivers = new WeakHashMap<>();
        this.receiver = new ControlReceiver((Object) this, 0);
    }

    /**
     * Synchronized with unregister, so register and unregister never run at the same time on one
     * instance.
     */
    public final synchronized void register(Context context) {
        if (!this.registered) {
            // The application context is preferred so an activity context is not kept; the given
            // context is used only if none is returned.
            this.appContext = context.getApplicationContext();
            if (this.appContext == null) {
                this.appContext = context;
            }
            zzbbf.zza(this.appContext);
            // useMap stays false until register has run, so an earlier unregister always goes to
            // the context.
            this.useMap = ((Boolean) AdsGlobals.instance.settings.zzb(zzbbf.zzdv)).booleanValue();
            IntentFilter screenReceiverFilter = new IntentFilter();
            screenReceiverFilter.addAction("android.intent.action.SCREEN_ON");
            screenReceiverFilter.addAction("android.intent.action.SCREEN_OFF");
            screenReceiverFilter.addAction("android.intent.action.USER_PRESENT");
            // The compat helper is used only on API 33 and above with the flag on; otherwise the
            // plain context registration runs.
            if (!((Boolean) AdsGlobals.instance.settings.zzb(zzbbf.zzjr)).booleanValue() || Build.VERSION.SDK_INT < 33) {
                this.appContext.registerReceiver(this.receiver, screenReceiverFilter);
            } else {
                ReceiverCompat.register(this.appContext, this.receiver, screenReceiverFilter);
            }
            this.registered = true;
        }
    }

    /**
     * With useMap set, the receiver is only removed from the weak map and the context registration
     * stays in place.
     */
    public final synchronized void unregister(Context context, BroadcastReceiver broadcastReceiver) {
        if (this.useMap) {
            this.receivers.remove(broadcastReceiver);
        } else {
            context.unregisterReceiver(broadcastReceiver);
        }
    }
}
