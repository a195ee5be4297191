/*
 * Runs one of three UI tasks for the now-playing screen, chosen by taskType. Code 0 moves the
 * track progress bar to the current playback position and schedules the activity's update task
 * again. Code 1 shows an unsupported-track alert, and any other code shows a track-loading alert.
 * Both alerts first cancel croutons already on screen so only the new one is visible.
 */
package app.ui4;

import android.os.Handler;
import android.view.View;

import app.library.PlaybackController;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class PlaybackUiRunnable implements Runnable {
    public final int taskType;

    public PlaybackUiRunnable(NowPlayingBaseActivity activity, int taskType){
        this.taskType = taskType;
        this.activity = activity;
    }

    public final NowPlayingBaseActivity activity;

    @Override
    public void run() {
        switch (taskType) {
            default: {
                Crouton.cancelAllCroutons();
                Crouton.showText(activity, R.string.error_loading_track, de.keyboardsurfer.android.widget.crouton.Style.ALERT);
                return;
            }
            case 0: {
                NowPlayingBaseActivity d = this.activity;
                Runnable runnable = d.delayedUpdateTask;
                View trackProgressBar = d.trackProgressBar;
                if (trackProgressBar != null) {
                    // The bar is left alone while the user presses it or while its alpha is 0.1 or
                    // below, so a drag is not overwritten by playback updates.
                    if (!trackProgressBar.isPressed() && d.trackProgressBar.getAlpha() > 0.1) {
                        int currentPos;
                        currentPos = PlaybackController.INSTANCE.getPosition();
                        d.trackProgressBar.setProgress(currentPos);
                    }
                    // The update task is rescheduled even when the bar was not moved, which keeps
                    // the loop going. The loop stops only when the bar or the handler is null. The
                    // delay is 200 ms when sdkAtLeast26 is set and 300 ms otherwise.
                    Handler handler = d.uiHandler;
                    if (handler != null) {
                        if (BPUtils.sdkAtLeast26) {
                            handler.postDelayed(runnable, 200);
                        } else {
                            handler.postDelayed(runnable, 300);
                        }
                    }
                }
                return;
            }
            case 1: {
                Crouton.cancelAllCroutons();
                Crouton.showText(activity, R.string.error_unsupported_track, Style.ALERT);
            }
        }
    }
}
