/*
 * Seek bar listener whose mode picks the screen. Mode 0 previews a widget's background darkness.
 * Mode 1 is the lock screen's playback position bar, where dragging only updates the time label
 * and the actual seek happens on release. Any other mode sets the music stream volume from the
 * sound effects fragment. The target is cast to the type the mode needs.
 */
package app.ui3;

import android.graphics.Color;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.ixvivio.blackplayerfree.activities.MinimalisticWidgetActivity;
import com.ixvivio.bpcommon.activity.LockscreenActivity;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.ui5.SoundEffectsFragment;
import app.ui5.NowPlayingFragment;

import app.library.PlaybackController;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final int mode;
	public final Object target;

	public SeekBarListener(Object target, int mode) {
		this.mode = mode;
		this.target = target;		
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (mode) {
		case 0:
			((MinimalisticWidgetActivity) target).backgroundPreview.setBackgroundColor(Color.argb(progress, 0, 0, 0));
			break;
		case 1:
			LockscreenActivity t = (LockscreenActivity) target;
			 // The time label changes here only while the bar is pressed. Progress changes made
			 // while it is not pressed leave the label alone.
			 if(t.progressBar.isPressed()){
		            t.playedTimeView.setText(NowPlayingFragment.formatTime(progress));
		        }
			break;
		default:	
			SoundEffectsFragment tt  = (SoundEffectsFragment) target;
			// Only user drags write the volume, so setting the bar from code does not change the
			// stream.
			if (fromUser) {
				try {
					// Flags of 0 change the volume without showing the system volume UI.
					tt.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);
					PlaybackController.instance.notifier.dispatch(18);
				} catch (SecurityException e) {
					// Earlier croutons are cancelled first so that error messages do not pile up.
					Crouton.cancelAllCroutons();
					Crouton.showText(tt.getActivity(), R.string.Error_unknown, Style.ALERT);
				}
			}
			break;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		switch (mode) {
		case 0:
			break;
		case 1:
			int progress = seekBar.getProgress();
		     PlaybackController player = PlaybackController.instance;
		     // Seeks to the released position. When playback is paused, updatePosition is also
		     // called.
		     player.seekTo(progress);
		     if(!player.playing){
		    	 player.updatePosition();
		     }
		    ((LockscreenActivity) target).playedTimeView.setText(NowPlayingFragment.formatTime(progress));
			break;
		default:
			break;
		}
	}
	
	private void lockBar(SeekBar seekBar) {
	}
	
	private void dimBar(SeekBar seekBar) {
	}
	
	private void showBar(SeekBar seekBar) {
	}
	
	private void hideBar(SeekBar seekBar) {}
	
	private void resetBar(SeekBar seekBar) {}
}
