/*
 * SeekBar listener for playback speed (action 0) or pitch (any other action). Progress p maps to
 * (p + 1) / 10, so the value is applied and the label updated on every change and again on
 * release. Only a speed release also posts event 37. The fragment passed to the constructor is not
 * stored.
 */
package app.ui5;

import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvivio.bpcommon.fragment.QueueFragment;

import app.library.PlaybackController;

public final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
	public SpeedSeekListener(QueueFragment fragment, TextView label, int action) {
		this.action = action;
		this.label = label;
	}

	public final int action;
	public final TextView label;

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		switch (this.action) {
		case 0:
			// Example: progress 0 gives 0.1, 9 gives 1.0 and 19 gives 2.0; the +1 keeps the value
			// above zero.
			float speed = (seekBar.getProgress() + 1) / 10.0f;

			PlaybackController controller = PlaybackController.instance;
			controller.setSpeed(speed);
			QueueFragment.setSpeedText(
					label, speed);
			controller.events.post(37);
			break;
		default:
			float pitch = (seekBar.getProgress() + 1) / 10.0f;

			PlaybackController.instance
					.setPitch(pitch);
			QueueFragment.setPitchText(label,
					pitch);
			break;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		switch (this.action) {
		case 0:

			break;
		default:

			break;
		}
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (this.action) {
		case 0:
			float speed = (seekBar.getProgress() + 1) / 10.0f;

			PlaybackController.instance
					.setSpeed(speed);
			QueueFragment.setSpeedText(
					label, speed);
			break;
		default:
			float pitch = (seekBar.getProgress() + 1) / 10.0f;

			PlaybackController.instance
					.setPitch(pitch);
			QueueFragment.setPitchText(label,
					pitch);
			break;
		}
	}
}
