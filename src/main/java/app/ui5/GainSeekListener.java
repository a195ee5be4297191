/*
 * Keeps left and right output balance in step with two percentage bars on the sound effects
 * screen. Each change updates its own label and sends both bars' values, scaled from percent to
 * 0..1, to setBalance as left then right. Mode 0 marks the left bar and any other mode the right
 * bar, so the listener reads the other bar from the fragment. The touch start and stop callbacks
 * do nothing.
 */
package app.ui5;

import android.widget.SeekBar;
import android.widget.TextView;

import app.library.PlaybackController;

public final class GainSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final int _mode;
	public final TextView text1;
	public final SoundEffectsFragment _this;

	public GainSeekListener(SoundEffectsFragment ref, TextView text1, int mode) {
		this._mode = mode;
		this._this = ref;
		this.text1 = text1;
	}

	@SuppressWarnings("UnusedParameters")
	private void ignoreDragA(SeekBar bar) {

	}

	@SuppressWarnings("UnusedParameters")
	private void ignoreDragB(SeekBar bar) {

	}

	@SuppressWarnings("UnusedParameters")
	private void ignoreDragC(SeekBar bar) {

	}

	@SuppressWarnings("UnusedParameters")
	private void ignoreDragD(SeekBar bar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// noinspection UnnecessaryBoxing
		Float gain;
		Float gain2;
		switch (_mode) {
			case 0:
				String progressStr = progress + " %";
				text1.setText(progressStr);
				int progr2 = _this.rightSeekBar.getProgress();
				// For example, left at 80 and right at 100 gives setBalance(0.8, 1.0).
				gain = progress * .01f;
				gain2 = progr2 * .01f;
				PlaybackController.PlaybackController.setBalance(gain, gain2);
				break;
			default:
				String progressStr0 = progress + " %";
				text1.setText(progressStr0);
				int progr0 = _this.leftSeekBar.getProgress();
				gain = progr0 * .01f;
				gain2 = progress * .01f;
				PlaybackController.PlaybackController.setBalance(gain, gain2);
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		switch (_mode) {
			case 0:
				ignoreDragA(seekBar);
				break;
			default:
				ignoreDragD(seekBar);
				break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (_mode) {
			case 0:
				ignoreDragB(seekBar);
				break;
			default:
				ignoreDragC(seekBar);
				break;
		}
	}
}
