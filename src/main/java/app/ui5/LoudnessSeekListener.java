/*
 * Sets the LoudnessEnhancer target gain from the seek bar on every change and stores the gain once
 * dragging stops.
 */
package app.ui5;

import android.media.audiofx.LoudnessEnhancer;
import android.widget.SeekBar;
import android.widget.TextView;

import app.library.LibraryQueries;

public final class LoudnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final TextView valueLabel;
	public final SeekBar seekBar;

	public final SoundEffectsFragment owner;

	public LoudnessSeekListener(SoundEffectsFragment owner, SeekBar seekBar, TextView valueLabel) {
		this.owner = owner;
		this.seekBar = seekBar;
		this.valueLabel = valueLabel;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			if (owner.loudnessEnhancer != null)
				owner.loudnessEnhancer.setTargetGain(progress);
		} catch (Exception e) {
			// On failure the bar is reset to 0, which calls this method again with 0, and the gain
			// is also reset directly.
			this.seekBar.setProgress(0);
			try {
				if (owner.loudnessEnhancer != null)
					owner.loudnessEnhancer.setTargetGain(0);
			} catch (Exception e0) {
				
			}
		}

		// The label is set in every case from the progress this call received, with or without an
		// enhancer.
		valueLabel.setText(progress + " mDB");
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			if (owner.loudnessEnhancer != null) {
				// The value saved is read back from the enhancer, not taken from the bar.
				float targetGain = owner.loudnessEnhancer.getTargetGain();
				LibraryQueries.setLoudnessGain(owner.getActivity(), targetGain);
			}
		} catch (Throwable e) {
		}

	}
}
