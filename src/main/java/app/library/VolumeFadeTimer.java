/*
 * Fades the controller's ExoPlayer volume as one value, moving it by one step every 16 ms for a
 * fixed duration. Mode 0 fades down to zero; other modes fade up, capped at the controller's left
 * volume. All volume changes run under the controller's lock and only while the player exists. On
 * finish, mode 0 stops playback with setPlayWhenReady(false), saves the position, clears the
 * playing flag and dispatches event 2 before signalling the fade is done; other modes only signal
 * it.
 */
package app.library;

import android.os.CountDownTimer;

import com.ixvivio.bpcommon.util.BPUtils;

public final class VolumeFadeTimer extends CountDownTimer {
    public final PlaybackController controller;
    public final int mode;
    public float volume;
    public final float step;

    private void reduceVolume(long u) {
        synchronized (controller.lock) {
            if (controller.exoPlayer != null) {
                // Example: from 0.8 with a step of 0.05, sixteen ticks reach zero, and the clamp
                // catches any floating-point undershoot.
                volume -= step;
                if (volume < 0) {
                    volume = 0;
                }
                controller.exoPlayer.setVolume(volume);
            }
        }
    }

    public VolumeFadeTimer(PlaybackController controller, long timeInMillies, float step, int mode) {
        super(timeInMillies, 16);
        this.mode = mode;
        // Only mode 1 starts at silence. The fade-down mode starts from controller.volumeLeft,
        // which is also the ceiling when fading up.
        switch (mode) {
            default:
                this.controller = controller;
                this.step = step;
                this.volume = controller.volumeLeft;
                break;
            case 1:
                this.controller = controller;
                this.step = step;
                this.volume = 0.0f;
                break;
        }
    }

    @Override
    public void onFinish() {
        switch (mode) {
            default:
                this.controller.onFadeDone();
                break;
            case 0:
                synchronized (this.controller.lock) {
                    try {
                        if (this.controller.exoPlayer != null) {
                            this.controller.exoPlayer.setPlayWhenReady(false);
                            // ExoPlayer reports the position as a long, and it is narrowed to int
                            // for savedPosition.
                            this.controller.savedPosition = (int) this.controller.exoPlayer.getCurrentPosition();
                            this.controller.playing = false;
                            this.controller.dispatcher.dispatch(2);
                            this.controller.onFadeDone();
                        }
                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                    }
                }
                break;
        }
    }

    @Override
    public void onTick(long u) {
        switch (mode) {
            default:
                synchronized (this.controller.lock) {
                    if (this.controller.exoPlayer != null) {
                        this.volume += step;
                        if (volume > controller.volumeLeft)
                            volume = controller.volumeLeft;
                        controller.exoPlayer.setVolume(volume);
                    }
                }
                break;
            case 0:
                reduceVolume(u);
                break;
        }
    }

}
