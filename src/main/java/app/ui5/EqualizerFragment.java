/*
 * Shows a five-band equalizer screen that reads and drives the shared equalizer held by the
 * playback controller. onActivityCreated binds the five bars, the level and frequency labels, the
 * preset spinner and the enable switch. onResume then reads the stored enable flag and calls
 * initEqualizer, which fills the preset list, restores the chosen preset and sets each bar from
 * the current band levels; setControlsEnabled greys the controls out when setup fails or the flag
 * is off. Levels are saved on pause while the switch is checked, and on destroy the shared
 * equalizer is released unless the stored flag keeps it on.
 */
package app.ui5;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import app.callbacks.PresetCallback;
import app.callbacks.FilePreset;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.ui4.NowPlayingBaseActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class EqualizerFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, PresetCallback {
	/**
	 * Shared by every animateProgress call, so each bar slows down as it nears its target.
	 */
	public static final LinearOutSlowInInterpolator interpolator = new LinearOutSlowInInterpolator();

	public Spinner presetSpinner;
	public TextView[] bandLevelLabels;
	public TextView[] bandFreqLabels;
	public SeekBar bandSeekBar1;
	public SeekBar bandSeekBar2;
	public SeekBar bandSeekBar3;
	public SeekBar bandSeekBar4;
	public SeekBar bandSeekBar5;
	public CompoundButton enableCheckBox;

	public PresetListAdapter presetAdapter;

	public final Equalizer getEqualizer(){
		return PlaybackController.PlaybackController.getEqualizer();
	}

	/**
	 * Moves the bar to progress i over 300 ms. No animator starts when the bar is already at i, so
	 * refreshing with unchanged levels does nothing.
	 */
	public static void animateProgress(SeekBar seekBar, int i) {
		if (seekBar.getProgress() != i) {
			ObjectAnimator animator = ObjectAnimator.ofInt(seekBar, "progress", i);
			animator.setDuration(300);
			animator.setInterpolator(interpolator);
			animator.start();
		}
	}

	/**
	 * When disabled, labels shrink to 90% scale and 65% alpha; when enabled, they return to full
	 * size and opacity. With animate set, the change runs over 300 ms; otherwise it applies at
	 * once, as on resume.
	 */
	public final void setControlsEnabled(boolean enabled, boolean animate) {
		if (enabled) {

			presetSpinner.setEnabled(true);
			bandSeekBar1.setEnabled(true);
			bandSeekBar2.setEnabled(true);
			bandSeekBar3.setEnabled(true);
			bandSeekBar4.setEnabled(true);
			bandSeekBar5.setEnabled(true);

			for (int i = 0; i < bandLevelLabels.length; i++) {
				if (animate) {
					bandLevelLabels[i].animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).alpha(1f).start();
					bandFreqLabels[i].animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).alpha(1f).start();
				} else {
					bandLevelLabels[i].setScaleX(1.0f);
					bandLevelLabels[i].setScaleY(1.0f);
					bandFreqLabels[i].setScaleY(1.0f);
					bandFreqLabels[i].setScaleX(1.0f);
					bandLevelLabels[i].setAlpha(1f);
					bandFreqLabels[i].setAlpha(1f);
				}

			}
		} else {
			presetSpinner.setEnabled(false);
			bandSeekBar1.setEnabled(false);
			bandSeekBar2.setEnabled(false);
			bandSeekBar3.setEnabled(false);
			bandSeekBar4.setEnabled(false);
			bandSeekBar5.setEnabled(false);

			for (int i = 0; i < bandLevelLabels.length; i++) {
				if (animate) {
					bandLevelLabels[i].animate().scaleX(0.9f).scaleY(0.9f).setDuration(300).alpha(0.65f).start();
					bandFreqLabels[i].animate().scaleX(0.9f).scaleY(0.9f).setDuration(300).alpha(0.65f).start();
				} else {
					bandLevelLabels[i].setScaleX(0.9f);
					bandLevelLabels[i].setScaleY(0.9f);
					bandFreqLabels[i].setScaleY(0.9f);
					bandFreqLabels[i].setScaleX(0.9f);
					bandLevelLabels[i].setAlpha(0.65f);
					bandFreqLabels[i].setAlpha(0.65f);
				}

			}
		}
	}

	/**
	 * Returns false, after showing an alert, when there is no equalizer or reading its level range
	 * throws. Otherwise it builds the preset list, applies the stored preset, turns the effect on
	 * and sets up every band, then returns true.
	 */
	public final boolean initEqualizer(boolean animate) {
		Equalizer equalizer;
		short minBandLevel, maxBandLevel;
		try {
			equalizer = getEqualizer();
			if (equalizer == null) {
				showUnsupportedError();
				return false;
			}
			// Band levels are in millibels, and each bar uses the shifted range 0..max-min. For a
			// range of -1500..1500, a bar gets max 3000 and a level of 0 maps to progress 1500.
			minBandLevel = equalizer.getBandLevelRange()[0];
			maxBandLevel = equalizer.getBandLevelRange()[1];
		} catch (UnsupportedOperationException e) {
			showUnsupportedError();
			return false;
		} catch (RuntimeException e) {
			Crouton.cancelAllCroutons();
			Crouton.showText(getActivity(), "Error starting Equalizer. Unknown error.", Style.ALERT);
			return false;
		}

		presetAdapter =
				new PresetListAdapter(LibraryQueries.getEqualizerPresets(getActivity(), equalizer), getActivity(), this, maxBandLevel, minBandLevel);
		presetSpinner.setAdapter(presetAdapter);
		presetSpinner.setOnItemSelectedListener(new EqualizerPresetSelectListener(this, minBandLevel));

		try {
			// An unsupported equalizer only shows the alert here; the bands below are still filled
			// from the effect.
			if (!LibraryQueries.isEqualizerSupported(equalizer, getActivity())) {
				showUnsupportedError();
			} else {
				FragmentActivity activity = getActivity();
				short preset;
				if (activity == null) {
					preset = 4215;
				} else {
					// A stored preset index is shown at spinner position index+1, so a stored 0
					// selects position 1, unless the value is one of the two markers checked
					// below.
					preset = (short) PreferenceManager.getDefaultSharedPreferences(activity).getInt("current_preset", 4215);
				}
				// 4215 means no stored preset, 4214 a preset loaded from file
				if (preset != 4215)
					if (preset != 4214)
						presetSpinner.setSelection(preset + 1);
					else {
						// A file preset is looked up by equality in the adapter's list. If it is
						// null or not found, the spinner keeps its current selection.
						FilePreset file_preset =
								LibraryQueries.loadEqualizerPresetFile(getActivity());
						if (file_preset != null) {
							int filePresetPosition = presetAdapter.presets.indexOf(file_preset);
							if (filePresetPosition >= 0) {
								presetSpinner.setSelection(filePresetPosition);
							}
						}
					}

				// The effect is turned on only on the supported path. An IllegalStateException
				// from any step in this block is swallowed, and band setup still runs.
				equalizer.setEnabled(true);
			}
		} catch (UnsupportedOperationException e) {
			showUnsupportedError();
			return false;
		} catch (IllegalStateException e) {
			// ignored
		}

		// Exactly five bands are set up, one for each bar and label slot; band doubles as the
		// equalizer's band index.
		Short band = 0;
		SeekBar b;
		while (band < 5) {
			TextView bandFreqLabel = bandFreqLabels[band];
			TextView bandGainLabel = bandLevelLabels[band];

			// getCenterFreq returns milliHertz, so a result of 60000 becomes "60 Hz".
			int bandFreq = equalizer.getCenterFreq(band) / 1000;
			bandFreqLabel.setText(bandFreq + " Hz");

			if (band == 0)
				b = bandSeekBar1;
			else if (band == 1)
				b = bandSeekBar2;
			else if (band == 2)
				b = bandSeekBar3;
			else if (band == 3)
				b = bandSeekBar4;
			else
				b = bandSeekBar5;

			b.setMax(maxBandLevel - minBandLevel);
			if (animate) {
				animateProgress(b, equalizer.getBandLevel(band) - minBandLevel);
			} else {
				b.setProgress(equalizer.getBandLevel(band) - minBandLevel);
			}
			// The label shows whole decibels truncated toward zero: 350 mB gives "+3 dB", -620
			// gives "-6 dB", and anything from -99 to 99 gives "0 dB".
			String bandGainText = (equalizer.getBandLevel(band) / 100 == 0) ? "0 dB" :
					((equalizer.getBandLevel(band) / 100 > 0) ? "+" : "") + (equalizer
							.getBandLevel(band) / 100) + " dB";
			if (bandGainLabel != null)
				bandGainLabel.setText(bandGainText);
			// Each bar gets its own listener holding its band index, the range floor and both
			// labels, so a drag can be mapped back to a level.
			b.setOnSeekBarChangeListener(new BandSeekListener(this, band, minBandLevel,
					bandGainLabel, bandFreqLabel));

			band = (short) (band + 1);
		}

		return true;
	}

	public final void showUnsupportedError() {
		// Cancelling queued croutons first lets this alert appear at once rather than waiting
		// behind earlier ones.
		Crouton.cancelAllCroutons();
		Crouton.showText(getActivity(),
				"Error starting equalizer!  No hardware support\nTry disabling any existing Equalizer",
				Style.ALERT);
		return;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Typeface t = TypefaceLoader.getRegularTypeface(getActivity());

		TextView equalizerWarning = (TextView) getView().findViewById(R.id.tv_equalizer_warning);
		if (equalizerWarning != null) {
			equalizerWarning.setVisibility(View.GONE);

			// The warning shows only when engine 1 runs with crossfade on, or when engine 3 is in
			// use; in the second case the engine-specific text is the one left showing.
			if (PlaybackController.PlaybackController.crossfadeEnabled &&
					PlaybackController.PlaybackController.getPlayerEngine() == 1) {
				equalizerWarning.setText(R.string.crossfade_warning_short);
				equalizerWarning.setVisibility(View.VISIBLE);
			} else if (PlaybackController.PlaybackController.getPlayerEngine() == 3) {
				equalizerWarning.setText(R.string.crossfade_warning_short);
				equalizerWarning.setVisibility(View.VISIBLE);
				equalizerWarning.setText(R.string.equalizer_exoplayer_warning);
			}
		}

		ImageView presetIcon =
				(ImageView) getView().findViewById(R.id.img_equalizer_presets);
		if (presetIcon != null) {
			if (BPUtils.sdkAtLeast22) {
				presetIcon.setVisibility(View.GONE);
			} else {
				presetIcon.setVisibility(View.GONE);
			}
		}

		// Every view bound below must be found here, because onResume and initEqualizer use them
		// without null checks.
		enableCheckBox = (CompoundButton) getView().findViewById(R.id.chbx_equalizer_enable);
		enableCheckBox.setTypeface(t);

		bandSeekBar1 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer1);
		bandSeekBar2 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer2);
		bandSeekBar3 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer3);
		bandSeekBar4 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer4);
		bandSeekBar5 = (SeekBar) getView().findViewById(R.id.seekBar_equalizer5);

		presetSpinner = (Spinner) getView().findViewById(R.id.spinner_equalizer_presets);

		// Index i in both arrays pairs with bandSeekBar(i+1) and with equalizer band i.
		bandLevelLabels = new TextView[5];
		bandFreqLabels = new TextView[5];

		TextView t1, t2;

		t1 = (TextView) getView().findViewById(R.id.tv_equalizer_bar0);
		bandLevelLabels[0] = t1;
		t2 = (TextView) getView().findViewById(R.id.tv_equalizer_freq0);
		bandFreqLabels[0] = t2;
		t1.setTypeface(t);
		t2.setTypeface(t);

		t1 = (TextView) getView().findViewById(R.id.tv_equalizer_bar1);
		bandLevelLabels[1] = t1;
		t2 = (TextView) getView().findViewById(R.id.tv_equalizer_freq1);
		bandFreqLabels[1] = t2;
		t1.setTypeface(t);
		t2.setTypeface(t);

		t1 = (TextView) getView().findViewById(R.id.tv_equalizer_bar2);
		bandLevelLabels[2] = t1;
		t2 = (TextView) getView().findViewById(R.id.tv_equalizer_freq2);
		bandFreqLabels[2] = t2;
		t1.setTypeface(t);
		t2.setTypeface(t);

		t1 = (TextView) getView().findViewById(R.id.tv_equalizer_bar3);
		bandLevelLabels[3] = t1;
		t2 = (TextView) getView().findViewById(R.id.tv_equalizer_freq3);
		bandFreqLabels[3] = t2;
		t1.setTypeface(t);
		t2.setTypeface(t);

		t1 = (TextView) getView().findViewById(R.id.tv_equalizer_bar4);
		bandLevelLabels[4] = t1;
		t2 = (TextView) getView().findViewById(R.id.tv_equalizer_freq4);
		bandFreqLabels[4] = t2;
		t1.setTypeface(t);
		t2.setTypeface(t);
	}

	@Override
	public final void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		// The crossfade warning is shown only if the stored flag says it has not been shown
		// before, and only when the host is a now-playing activity whose panel it can attach to.
		if (isChecked && PlaybackController.PlaybackController.crossfadeEnabled &&
				getActivity() instanceof NowPlayingBaseActivity) {
			boolean hasShownWarning = PreferenceManager.getDefaultSharedPreferences
					(getActivity()).getBoolean
					("crossfading_warning_2", false);
			if (!hasShownWarning)
				BPUtils.showCrossfadeWarning(
						getActivity(),
						((NowPlayingBaseActivity) getActivity()).slidingPanel);
		}

		try {
			// The enable choice is stored before setup, so it stays stored even if setup below
			// fails.
			LibraryQueries.setEqualizerEnabled(getActivity(), isChecked);
			if (isChecked && initEqualizer(true)) {
				setControlsEnabled(true, true);
			} else {
				// Leaves the switch unchecked whenever enabling fails, as well as when the user
				// turns it off.
				enableCheckBox.setChecked(false);

				Equalizer equalizer = getEqualizer();
				if (equalizer != null) {
					try {
						LibraryQueries.saveEqualizerLevels(equalizer, getActivity());
						equalizer.setEnabled(false);
					} catch (UnsupportedOperationException e) {
					}
				}
				setControlsEnabled(false, true);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_equalizer, container, false);
	}

	@Override
	public final void onDestroy() {
		FragmentActivity a = getActivity();
		// The shared equalizer stays alive only when the stored enable flag is on. Otherwise it is
		// disabled and released, and the controller's reference is cleared even if release throws.
		if (a == null ||
				!PreferenceManager.getDefaultSharedPreferences
						(a).getBoolean("enable_equalizer", false)) {
			PlaybackController controller = PlaybackController.PlaybackController;
			try {
				AudioEffect effect = controller.equalizer;
				if (effect != null) {
					effect.setEnabled(false);
					controller.equalizer.release();
				}
			} catch (Exception ignored) {
			}
			controller.equalizer = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (enableCheckBox.isChecked()) {
			Equalizer equalizer = getEqualizer();

			LibraryQueries
					.saveEqualizerLevels(equalizer, getActivity());
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The listener is detached while the switch is set from stored state, so this does not
		// store the flag again or rerun animated setup. It is reattached at the end, even after an
		// error.
		this.enableCheckBox.setOnCheckedChangeListener(null);
		try {
			boolean isEnabled;

			FragmentActivity a = getActivity();
			// A missing activity counts as disabled.
			isEnabled = a != null && PreferenceManager
					.getDefaultSharedPreferences(a).getBoolean("enable_equalizer", false);

			if (isEnabled) {
				if (initEqualizer(false)) {
					enableCheckBox.setChecked(true);
					setControlsEnabled(true, false);
				} else {
					setControlsEnabled(false, false);
					enableCheckBox.setChecked(false);
				}
			} else {
				setControlsEnabled(false, false);
				enableCheckBox.setChecked(false);
			}
		} catch (Exception e) {
			Crouton.showText(getActivity(), "Error starting Equalizer. Unknown error.",
					Style.ALERT);
			BPUtils.reportError(e);
		} catch (Throwable t) {

		}
		this.enableCheckBox.setOnCheckedChangeListener(this);
	}
}
