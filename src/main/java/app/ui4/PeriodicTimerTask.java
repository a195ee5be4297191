/*
 * Each Timer tick does nothing unless both sleepTimer and countdownText are non-null. Only then is
 * resetTask posted, so it runs on the handler's looper thread rather than the Timer thread.
 */
package app.ui4;

import java.util.TimerTask;

/** TimerTask that posts the activity's reset task to its handler. */
public final class PeriodicTimerTask extends TimerTask {
    public final SleepTimerActivity owner;

    public PeriodicTimerTask(SleepTimerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        SleepTimerActivity activity = owner;
        if (activity.sleepTimer != null) {
            if (activity.countdownText != null) {
                activity.handler.post(activity.resetTask);
            }
        }
    }
}
