/*
 * Turns the shared loudness enhancer on or off from a switch, and keeps its target gain and the
 * stored enable flag in step. When enabling, it fetches the enhancer from the playback controller
 * if the fragment has none; if that fails, it alerts, unchecks the switch and stores the flag as
 * off. When disabling, it stores the current target gain before stopping the effect, and on enable
 * it reapplies that gain, so the gain survives a toggle.
 */
package app.ui5;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.musicplayer.blackplayerfree.R;

import app.library.LibraryQueries;
import app.library.PlaybackController;

public final class LoudnessCheckListener implements CompoundButton.OnCheckedChangeListener {
	public final SeekBar targetBar;
	public final SoundEffectsFragment owner;

	public LoudnessCheckListener(SoundEffectsFragment owner, SeekBar targetBar) {
		this.owner = owner;
		this.targetBar = targetBar;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			targetBar.setEnabled(isChecked);
			if (isChecked) {
				if (owner.loudnessEnhancer == null)
					owner.loudnessEnhancer = PlaybackController.PlaybackController.getLoudnessEnhancer();

				// If we STILL have no enhancer let user know
				if (owner.loudnessEnhancer == null) {
					owner.showNotSupported(owner.getString(R.string.amplifier_lowercase));
					buttonView.setChecked(false);
					targetBar.setEnabled(isChecked);
					if (LibraryQueries.initPreferences(owner.getActivity()))
						LibraryQueries.bassBoostPrefs.edit().putBoolean("enable_loudness", false).commit();
					return;
				}
			}

			if (owner.loudnessEnhancer != null) {
				// The gain is read only while the effect is still enabled, before
				// setEnabled(false) below turns it off.
				if (!isChecked && owner.loudnessEnhancer.getEnabled())
					LibraryQueries.setLoudnessGain(owner.getActivity(), owner
							.loudnessEnhancer.getTargetGain());
				owner.loudnessEnhancer.setEnabled(isChecked);
				if (isChecked)
					owner.loudnessEnhancer.setTargetGain(LibraryQueries.getLoudnessGain(
							owner.getActivity()));
			}

			if (LibraryQueries.initPreferences(owner.getActivity()))
				LibraryQueries.bassBoostPrefs.edit()
						.putBoolean("enable_loudness", isChecked).commit();
		} catch (Exception e) {
			// Any failure, including one while storing preferences, shows the same not-supported
			// alert.
			owner.showNotSupported(owner.getString(R.string.amplifier_lowercase));
		}
	}
}
