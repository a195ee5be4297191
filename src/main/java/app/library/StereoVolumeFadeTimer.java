/*
 * Steps the controller's media player volume on both channels every 16 ms for a fixed duration. In
 * mode 0 it fades down to silence; in other modes it fades up toward the controller's target left
 * and right volumes. Each tick moves the working volumes by their own step and clamps them, under
 * the controller's lock and only while a media player exists. On finish, mode 0 pauses playback,
 * saves the position, clears the playing flag and dispatches event 2 before signalling the fade is
 * done; other modes only signal it.
 */
package app.library;

import android.os.CountDownTimer;

import com.ixvivio.bpcommon.util.BPUtils;

public final class StereoVolumeFadeTimer extends CountDownTimer {
    public final PlaybackController controller;
    public final int mode;
    public final float leftStep;
    public float leftVolume;
    public final float rightStep;
    public float rightVolume;

    /**
     * Example: starting from 1.0 with a step of 0.1, ten ticks reach 0.0, and later ticks stay
     * clamped at 0 instead of going negative.
     */
    private void reduceVolume(long u) {
        synchronized (controller.lock) {
            if (controller.mediaPlayer != null) {
                leftVolume -= leftStep;
                rightVolume -= rightStep;
                if (leftVolume < 0) {
                    leftVolume = 0;
                }
                if (rightVolume < 0) {
                    rightVolume = 0;
                }
                controller.mediaPlayer.setVolume(leftVolume, rightVolume);
            }
        }
    }

    public StereoVolumeFadeTimer(PlaybackController controller, long timeInMillies, float leftStep, float rightStep, int mode) {
        super(timeInMillies, 16);
        this.mode = mode;
        // Mode 1 starts from silence so it can fade in; every other mode starts from the
        // controller's current volumes.
        switch (mode) {
            default:
                this.controller = controller;
                this.leftStep = leftStep;
                this.rightStep = rightStep;
                this.leftVolume = controller.volumeLeft;
                this.rightVolume = controller.volumeRight;
                break;
            case 1:
                this.controller = controller;
                this.leftStep = leftStep;
                this.rightStep = rightStep;
                this.leftVolume = 0.0f;
                this.rightVolume = 0.0f;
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
                // A throwable from the pause or the position read is reported and not rethrown,
                // and onFadeDone is then skipped.
                synchronized (this.controller.lock) {
                    try {
                        if (this.controller.mediaPlayer != null) {
                            this.controller.mediaPlayer.pause();
                            this.controller.savedPosition = this.controller.mediaPlayer.getCurrentPosition();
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
                    if (this.controller.mediaPlayer != null) {
                        this.leftVolume += leftStep;
                        this.rightVolume += rightStep;
                        // Clamping to the controller's target keeps a step that overshoots at the
                        // target: 0.95 plus 0.1, against a target of 1.0, ends at exactly 1.0.
                        if (leftVolume > controller.volumeLeft)
                            leftVolume = controller.volumeLeft;
                        if (rightVolume > controller.volumeRight)
                            rightVolume = controller.volumeRight;
                        controller.mediaPlayer.setVolume(leftVolume, rightVolume);
                    }
                }
                break;
            case 0:
                reduceVolume(u);
                break;
        }
    }

}
