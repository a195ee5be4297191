package app.ui5;

import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import app.library.LibraryQueries;

/**
 * Drives one equalizer band from its seek bar and shows the resulting level in whole decibels.
 */
public final class BandSeekListener implements SeekBar.OnSeekBarChangeListener {
	/** Index of the equalizer band that this listener represents */
	public final short bandIndex;

	public final short levelOffset;

	/**
	 * TextView that displays the current progress of the SeekBar to the user in
	 * decibels
	 */
	public final TextView leftLabel;

	/**
	 * Second TextView that is scaled while the SeekBar is being dragged
	 */
	public final TextView rightLabel;

	public final EqualizerFragment owner;

	public BandSeekListener(EqualizerFragment owner, short bandIndex, short levelOffset, TextView leftLabel,
			TextView rightLabel) {
		this.owner = owner;
		this.bandIndex = bandIndex;
		this.levelOffset = levelOffset;
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int rawProgress, boolean arg2) {
		try {
			// A missing equalizer throws here and is swallowed by the general catch.
			Equalizer equalizer = owner.getEqualizer();

			// Adds the offset back to get millibels. For example, progress 1800 with an offset of
			// -1500 gives 300 mB. Values outside the short range wrap.
			short progress = (short) (rawProgress + this.levelOffset);

			// Set new level to the Equalizer engine
			equalizer.setBandLevel(bandIndex, progress);

			// Band level is in millibels; show whole decibels
			String string = "";
			// Integer division truncates toward zero. 250 mB shows "+2 dB", -250 mB shows "-2 dB",
			// and -50 mB shows "0 dB".
			int bl = equalizer.getBandLevel(bandIndex) / 100;
			if (bl == 0) {
				string = "0 dB";
			} else if (bl > 0) {
				string = "+" + (equalizer.getBandLevel(bandIndex) / 100) + " dB";
			} else {
				string = (equalizer.getBandLevel(bandIndex) / 100) + " dB";
			}

			if (leftLabel != null) {
				leftLabel.setText(string);
			}
		} catch (UnsupportedOperationException e) {
			owner.showUnsupportedError();
		} catch (Exception e) {

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seekBar.animate().scaleX(1.3f).setDuration(150).start();
		leftLabel.animate().scaleX(1.25f).scaleY(1.25f).setDuration(300).start();
		rightLabel.animate().scaleX(1.25f).scaleY(1.25f).setDuration(300).start();
		
		// Moves the preset spinner to position 0, which the preset listener never applies, and
		// records code 4215.
		owner.presetSpinner.setSelection(0);
		LibraryQueries.setCurrentPreset(owner.getActivity(), (short) 4215);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekBar.animate().scaleX(1).setDuration(150).start();
		leftLabel.animate().scaleX(1).scaleY(1).setDuration(300).start();
		rightLabel.animate().scaleX(1).scaleY(1).setDuration(300).start();
		
		// Repeats the reset on release in case a preset was picked during the drag.
		owner.presetSpinner.setSelection(0);
		LibraryQueries.setCurrentPreset(owner.getActivity(), (short) 4215);
	}

}
