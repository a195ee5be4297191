/*
 * Runnable that drives the lockscreen's timing display, with behaviour chosen by mode. Mode 0 is
 * the periodic full update: it sets duration, position and progress, then reposts the activity's
 * update runnables while the activity is active. Mode 1 only moves the progress bar. Any other
 * mode finishes the activity with no transition animation. Every mode reads the shared
 * PlaybackController.
 */
package app.ui4;

import app.library.PlaybackController;
import app.ui5.NowPlayingFragment;
import com.ixvivio.bpcommon.activity.LockscreenActivity;

public final class LockscreenUpdateTask implements Runnable {

    public final int mode;
    public final LockscreenActivity activity;

    public LockscreenUpdateTask(LockscreenActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                final LockscreenActivity activity_a = activity;
                // While the user is holding the seek bar, it is not overwritten, so a drag is not
                // fought by the update.
                if (!activity_a.progressBar.isPressed()) {
                    PlaybackController playback = PlaybackController.PlaybackController;
                    if (playback.playing) {
                        // The duration is fetched again only while seekBarHidden is true. Once a
                        // usable duration sets it to false, later ticks skip this block.
                        if (activity_a.seekBarHidden) {
                            final int totalTime = playback.getDuration();
                            // Durations above 316000000 display formatTime(-1) and keep the flag
                            // set. Durations of 50 or less change nothing, so the check repeats on
                            // the next tick.
                            if (totalTime > 316000000) {
                                activity_a.totalTimeView.setText(NowPlayingFragment
                                        .formatTime(-1));
                                activity_a.seekBarHidden = true;
                            } else if (totalTime > 50) {
                                activity_a.progressBar.setMax(totalTime);
                                activity_a.totalTimeView.setText(NowPlayingFragment
                                        .formatTime(totalTime));
                                activity_a.seekBarHidden = false;
                            }
                        }
                        final int currentTime = playback.getPosition();
                        // A position above the same limit sets seekBarHidden again, which makes
                        // the next tick re-read the duration. The progress bar below is still set
                        // to the raw position.
                        if (currentTime > 316000000) {
                            activity_a.playedTimeView.setText(NowPlayingFragment
                                    .formatTime(-1));
                            activity_a.seekBarHidden = true;
                        } else {
                            activity_a.playedTimeView.setText(NowPlayingFragment
                                    .formatTime(currentTime));
                        }
                        activity_a.progressBar.setProgress(currentTime);
                    }
                }
                // Rescheduling happens only while active, so clearing that flag stops the loop
                // after the current tick. The two activity runnables are posted 1000 ms and 500 ms
                // out.
                if (activity_a.active) {
                    activity_a.handler.postDelayed(activity_a.updateRunnable, 1000L);
                    activity_a.handler.postDelayed(activity_a.stateUpdateRunnable, 500L);
                }
                break;

            case 1:
                final LockscreenActivity activity_b = activity;
                if (!activity_b.progressBar.isPressed()) {
                    final int currentProgress = PlaybackController.PlaybackController
                            .getPosition();
                    activity_b.progressBar.setProgress(currentProgress);
                }
                break;

            default:
                activity.finish();
                // Passing 0 for both animations makes the finish happen without a visible
                // transition.
                activity.overridePendingTransition(0, 0);
                break;
        }
    }
}
