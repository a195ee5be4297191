/*
 * Counts a sleep timer down in one-second ticks, copying the remaining time into the shared
 * SleepTimerState under its lock and refreshing the notification. When time runs out it either
 * runs the state's stop action and releases the wake lock, or only flags a pending stop so the
 * playing track can end first.
 */
package app.scanner;

import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import app.library.PlaybackController;

/**
 * The sleep timer's countdown. Each second it updates the remaining time and the notification.
 * At the end it stops playback, or, when "sleep_timer_finish" is set and a track is playing, lets
 * the track finish: SleepTimerState stops on the next band 1.
 */
public final class SleepCountDown extends CountDownTimer {
	public final SleepTimerState state;
	public final boolean interruptCurrent;

	public SleepCountDown(SleepTimerState state, long millis, boolean interruptCurrent) {
		super(millis, 1000L);
		this.state = state;
		this.interruptCurrent = interruptCurrent;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		synchronized (state.lock) {
			state.remainingMillis = millisUntilFinished;
		}
		state.updateNotification(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		synchronized (state.lock) {
			state.remainingMillis = 0L;
			state.running = false;
		}
		// With interruptCurrent true the preference is never read, so the stop is always
		// immediate.
		boolean finishTrack = !interruptCurrent && PreferenceManager.getDefaultSharedPreferences(state)
				.getBoolean("sleep_timer_finish", false);
		if (finishTrack && PlaybackController.INSTANCE.playing) {
			// The wake lock is not released on this path; it stays held while the stop is pending.
			state.stopPending = true;
		} else {
			state.stopAction.run();
			state.releaseWakeLock();
		}
	}
}
