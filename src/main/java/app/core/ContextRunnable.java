/*
 * Runs one step of ad setup for a set of parameters. It asks the load handler of the shared
 * AdsCore instance whether it can handle the parameters' context, target and extra. If it cannot,
 * the parameters go straight to that handler's handle method. If it can, an AdInitTask is queued
 * on the given executor instead. The mode only picks the code given to that task: 1 for mode 0 and
 * 5 for any other mode.
 */
package app.core;

import android.content.Context;

import app.ui.AdsCore;
import adsclient.AdLoadHandler;

import com.google.android.gms.internal.ads.zzfvt;

public final class ContextRunnable implements Runnable {
    public final int mode;
    public final Settings2 params;
    public final zzfvt executor;

    public ContextRunnable(Settings2 params, zzfvt executor, int mode) {
        this.mode = mode;
        this.params = params;
        this.executor = executor;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                AdsCore adsCore = AdsCore.instance;
                AdLoadHandler handler = adsCore.loadHandler;
                Context context = this.params.context;
                // The check is negated, so handle runs only when canHandle returns false, and a
                // true result goes to the executor, never both.
                if (!handler.canHandle(context, this.params.target, this.params.extra)) {
                    AdLoadHandler handler2 = adsCore.loadHandler;
                    Context context2 = this.params.context;
                    handler2.handle(context2, this.params.target, this.params.extra);
                    return;
                }
                AdInitTask initTask = new AdInitTask(this.params, 1);
                this.executor.execute(initTask);
                return;
            // Any mode other than 0 lands here; mode 3, for example, also builds the task with 5.
            default:
                AdsCore adsCore2 = AdsCore.instance;
                AdLoadHandler handler3 = adsCore2.loadHandler;
                Context context3 = this.params.context;
                if (!handler3.canHandle(context3, this.params.target, this.params.extra)) {
                    AdLoadHandler handler4 = adsCore2.loadHandler;
                    Context context4 = this.params.context;
                    handler4.handle(context4, this.params.target, this.params.extra);
                    return;
                }
                AdInitTask initTask2 = new AdInitTask(this.params, 5);
                this.executor.execute(initTask2);
        }
    }
}
