/*
 * Binder returned by SleepTimerState.onBind. Each call holds the service's lock, so reads and
 * restarts don't interleave with startTimer.
 */
package app.scanner;

import android.os.Binder;
import android.os.CountDownTimer;

public final class SleepTimerBinder extends android.os.Binder {

    public final SleepTimerState service;

    public SleepTimerBinder(SleepTimerState service) {
        this.service = service;
    }

    public final String getTimeText() {
        SleepTimerState service = this.service;
        synchronized(service.lock) {
            long duration = service.remainingMillis;
            return SleepTimerState.formatDuration(duration);
        }
    }

    /**
     * Cancels the running countdown and restarts it with 300,000 ms more, e.g. 1:30 left becomes
     * 6:30; startTimer's own lock is reentrant.
     */
    public final void addFiveMinutes() {
        SleepTimerState service = this.service;
        synchronized(service.lock) {
            CountDownTimer timer = service.timer;
            if (timer != null) {
                timer.cancel();
            }
            service.startTimer(service.remainingMillis + 300000L, false);
        }
    }
}
