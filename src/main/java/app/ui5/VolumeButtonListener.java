/*
 * Click handler for the now-playing volume buttons: action 0 lowers the volume of stream type 3 by
 * one step, and any other action raises it. Both paths first show the volume seek bar, fading it
 * out after a second when auto-hide is on. They skip the volume change when the controller reports
 * output mode 2, and they always dispatch event 18.
 */
package app.ui5;

import android.media.AudioManager;
import android.view.View;

import app.library.PlaybackController;

public final class VolumeButtonListener implements View.OnClickListener {
    public final AudioManager audioManager;
    public final int action;
    public final NowPlayingFragment fragment;
    
    public VolumeButtonListener(NowPlayingFragment fragment, AudioManager am,
            int action) {
        this.action = action;
        this.fragment = fragment;
        audioManager = am;
    }

    public void onClick(View v) {
        switch (action) {
            default:
                // With auto-hide, the bar is shown at full size, then fades and collapses over 300
                // ms after a 1000 ms delay. Without auto-hide it simply stays fully shown.
                if (fragment.volumeAutoHide && 
                fragment.volumeSeekBar != null) {
                    fragment.volumeSeekBar.setAlpha(1f);
                    fragment.volumeSeekBar.setScaleY(1f);
                    fragment.volumeSeekBar.animate().setStartDelay(1000).
                    alpha(0f).scaleY(0f).setDuration(300).start();
            } else {
                if (fragment.volumeSeekBar != null) {
                    fragment.volumeSeekBar.setAlpha(1f);
                    fragment.volumeSeekBar.setScaleY(1f);
                }
            }
            
            PlaybackController controller = PlaybackController.instance;
            if (controller.getOutputMode() != 2) {
                int currentVolume = audioManager.getStreamVolume(3);
                int maxVolume = audioManager.getStreamMaxVolume(3);
                // Raising stops at the stream maximum. Flags 0 change the volume without showing
                // the system volume panel, and a SecurityException is ignored.
                if (currentVolume < maxVolume) {
                    int newVolume = currentVolume + 1;
                    try {
                        audioManager.setStreamVolume(3, 
                                newVolume, 0);
                    } catch (SecurityException e) {
                    }
                }
            }
            // The event goes out even when output mode 2 skipped the volume change.
            controller.events.dispatch(18);
            break;
            
            case 0:
                if (fragment.volumeAutoHide && 
                fragment.volumeSeekBar != null) {
                    fragment.volumeSeekBar.setAlpha(1f);
                    fragment.volumeSeekBar.setScaleY(1f);
                    fragment.volumeSeekBar.animate().setStartDelay(1000).
                    alpha(0f).scaleY(0f).setDuration(300).start();
            } else {
                if (fragment.volumeSeekBar != null) {
                    fragment.volumeSeekBar.setAlpha(1f);
                    fragment.volumeSeekBar.setScaleY(1f);
                }
            }
            controller = PlaybackController.instance;
            if (controller.getOutputMode() != 2) {
                int currentVolume = audioManager.getStreamVolume(3);
                // Lowering stops at 0. As with raising, a SecurityException here is ignored.
                if (currentVolume > 0) {
                    int newVolume = currentVolume - 1;
                    try {
                        audioManager.setStreamVolume(3, 
                                newVolume, 0);
                    } catch (SecurityException e) {
                    }
                }
            }
            controller.events.dispatch(18);
            break;
        }
    }
}
