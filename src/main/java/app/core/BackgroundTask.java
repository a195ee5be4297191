/*
 * Subclasses implement doWork; schedule hands the task Runnable, built around this object, to
 * zzcab.zza.zza and returns the zzfvs it gives.
 */
package app.core;

import ads.client.AnimationEndAction;

import com.google.android.gms.internal.ads.zzcab;
import com.google.android.gms.internal.ads.zzfvs;

public abstract class BackgroundTask {
    private final Runnable task = new AnimationEndAction(this, 7);
    /**
     * Volatile, so setThread writes are seen across threads.
     */
    private volatile Thread thread;

    public abstract void doWork();

    public zzfvs schedule() {
        return zzcab.zza.zza(this.task);
    }

    public static void setThread(BackgroundTask backgroundTask, Thread thread) {
        backgroundTask.thread = thread;
    }
}
