/*
 * Seek bar listener for the now-playing volume bar. With action 0, a user drag sets stream type
 * 3's volume straight to the bar's progress and dispatches event 18. A SecurityException cancels
 * any shown croutons and shows one unknown-error alert. Other actions only run the controller
 * check on user drags, and the touch-tracking callbacks do nothing.
 */
package app.ui5;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.library.PlaybackController;

public final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int action;
    public final NowPlayingFragment fragment;

    public VolumeSeekListener(NowPlayingFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch(action) {
        case 0: 
            FragmentActivity activity = fragment.getActivity();
            if (fromUser) {
                // Progress is used unchanged as the volume index, e.g. progress 7 sets index 7.
                // Programmatic progress changes are ignored, so setting the bar from code does not
                // feed back into the volume.
                try {
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(3, progress, 0);
                    PlaybackController.instance.events.dispatch(18);
                } catch(SecurityException securityException) {
                    // Cancelling first keeps repeated failures from stacking alerts.
                    Crouton.cancelAllCroutons();
                    Crouton.showText(activity, R.string.Error_unknown, Style.ALERT);
                }
            }
            break;
        default: 
            activity = fragment.getActivity();
            if (fromUser) {
                try {
                    // only fails when no playback controller exists
                    PlaybackController.instance.getClass();
                } catch (SecurityException e) {
                    Crouton.cancelAllCroutons();
                    Crouton.showText(activity, R.string.Error_unknown, Style.ALERT);
                }
            }
            break;
        }
    }
    
    private final void onBarChange(SeekBar bar) {
        
    }
    
    private final void onBarReset(SeekBar bar) {
        
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch(action) {
        case 1:
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (action) {
        case 1:
    }
        
    }
    
    private final void onBarStart(SeekBar seekBar) {
        
    }
    private final void onBarStop(SeekBar seekBar) {
        
    }
}
