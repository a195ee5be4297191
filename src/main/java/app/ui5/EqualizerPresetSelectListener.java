/*
 * Applies the preset picked in the equalizer spinner. A file preset is applied and its path saved,
 * while a built-in one is used by id. Either way the current preset is recorded, and the five band
 * seek bars animate to the levels the equalizer now reports. Failures show an error message or
 * alert instead of propagating.
 */
package app.ui5;

import android.media.audiofx.Equalizer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.BuiltInPreset;
import app.callbacks.FilePreset;
import app.callbacks.Preset;
import app.library.LibraryQueries;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public final class EqualizerPresetSelectListener implements AdapterView.OnItemSelectedListener {
	public final EqualizerFragment owner;
	/**
	 * Band level = progress + offset, as in BandSeekListener, so progress is level - offset; with
	 * an offset of -1500, a level of 300 gives progress 1800.
	 */
	public final short mBandLevelOffset;

	public EqualizerPresetSelectListener(EqualizerFragment owner, short mBandLevelOffset) {
		this.owner = owner;
		this.mBandLevelOffset = mBandLevelOffset;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		try {
			Equalizer equalizer = owner.getEqualizer();
			// Position 0 applies nothing; BandSeekListener selects it whenever a band is dragged
			// by hand.
			if (equalizer == null || position == 0)
				return;

			// Presets are indexed by spinner position, so the adapter list must keep the spinner's
			// order.
			Preset preset = (Preset) owner.presetAdapter.presets.get(position);
			if (preset.isCustom()) {
				// Preset stored in a file
				FilePreset fPreset = (FilePreset) preset;
				boolean success = fPreset.applyTo(equalizer);
				if (success) {
					// File presets are recorded under the fixed value 4214 rather than a built-in
					// id.
					LibraryQueries.setCurrentPreset(owner.getActivity(), (short) 4214);
					FragmentActivity activity = owner.getActivity();
					if (activity == null) {
						success = false;
					} else {
						success = PreferenceManager.getDefaultSharedPreferences(activity).edit()
								.putString("preset_file", fPreset.getFilePath()).commit();
					}
				}
				// Covers a failed apply, a missing activity and a failed commit alike.
				if (!success)
					BPUtils.showMessage(owner.getActivity(), R.string.Error_unknown);
				
			} else {
				// Built-in preset
				BuiltInPreset bPreset = (BuiltInPreset) preset;
				short retVal = bPreset.presetId;

				equalizer.usePreset(retVal);
				LibraryQueries.setCurrentPreset(owner.getActivity(), retVal);
			}

			EqualizerFragment.animateProgress(owner.bandSeekBar1, equalizer.getBandLevel((short) 0) - mBandLevelOffset);
			EqualizerFragment.animateProgress(owner.bandSeekBar2, equalizer.getBandLevel((short) 1) - mBandLevelOffset);
			EqualizerFragment.animateProgress(owner.bandSeekBar3, equalizer.getBandLevel((short) 2) - mBandLevelOffset);
			EqualizerFragment.animateProgress(owner.bandSeekBar4, equalizer.getBandLevel((short) 3) - mBandLevelOffset);
			EqualizerFragment.animateProgress(owner.bandSeekBar5, equalizer.getBandLevel((short) 4) - mBandLevelOffset);

			owner.presetSpinner.setSelection(position);

		} catch (UnsupportedOperationException e) {
			owner.showUnsupportedError();
		} catch (IllegalArgumentException e) {
			// Earlier alerts are cancelled first so repeated failures do not queue up.
			Crouton.cancelAllCroutons();
			Crouton.showText(owner.getActivity(), R.string.Error_unknown, Style.ALERT);
		} catch (IllegalStateException e) {
			Crouton.cancelAllCroutons();
			Crouton.showText(owner.getActivity(), R.string.Error_unknown, Style.ALERT);
		} catch (Throwable e) {
			BPUtils.reportError(e);
			Crouton.cancelAllCroutons();
			Crouton.showText(owner.getActivity(), R.string.Error_unknown, Style.ALERT);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
