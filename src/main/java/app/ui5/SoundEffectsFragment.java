/*
 * Builds the sound-effects screen: the music stream volume, bass boost, virtualizer, reverb
 * preset, left/right balance and loudness gain. On creation each section reads its saved settings,
 * sets its controls and, where the effect is enabled, pushes the saved value to the live effect
 * that PlaybackController provides. Listener classes created here handle later user edits. onPause
 * saves the balance and stops listening for band changes, onResume resyncs the volume bar and
 * listens again, and onDestroy writes live effect values back to preferences or drops and releases
 * effects that are switched off.
 */
package app.ui5;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.callbacks.BandListener;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.ui3.SeekBarListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectsFragment extends Fragment implements BandListener {

	/**
	 * The volume bar's progress is in the music stream's volume steps, from 0 to the stream's
	 * maximum.
	 */
	public SeekBar volumeSeekBar;
	public AudioManager audioManager;
	public LoudnessEnhancer loudnessEnhancer;
	public BassBoost bassBoost;

	/**
	 * Balance bars, one per channel, kept as fields because onPause reads their progress.
	 */
	public SeekBar rightSeekBar, leftSeekBar;

	/**
	 * Enabled text is fully opaque and disabled text is drawn at 0.55 alpha, optionally faded over
	 * 200 ms.
	 */
	public static void setTextAlpha(TextView tv, boolean enabled, boolean animate) {
		float alpha = enabled ? 1.0F : 0.55F;
		if(animate) {
			tv.animate().alpha(alpha).setDuration(200L).start();
		}
		else {
			tv.setAlpha(alpha);
		}
	}

	@Override
	public final void onBandChanged(int what) {
		// Only band event 18 is handled; it copies the current stream volume into the bar when the
		// two differ.
		if(what == 18 && volumeSeekBar != null) {
			final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int progress = volumeSeekBar.getProgress();
			if(progress != volume) {
				volumeSeekBar.setProgress(volume);
			}
		}
	}


	/**
	 * Pending croutons are cancelled first, so repeated failures show one message instead of a
	 * queue.
	 */
	public final void showNotSupported(String nonsupportedEffect) {
		Crouton.cancelAllCroutons();
		Crouton.showText(getActivity(), getString(R.string.X_not_supported, nonsupportedEffect), Style.ALERT);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Typeface tfRegular = TypefaceLoader.getRegularTypeface(getActivity());
		final Typeface tfBold = TypefaceLoader.getBoldTypeface(getActivity());
		final Typeface tfHeader = TypefaceLoader.getHeaderTypeface(getActivity());

		{
			audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

			volumeSeekBar = (SeekBar) getView().findViewById(R.id.progress_volume);
			// The bar's max matches the stream maximum, so progress values line up with
			// getStreamVolume.
			volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 2));
			
			ImageView imgVolume = (ImageView)getView().findViewById(R.id.img_volume_up);
			imgVolume.setImageResource(R.drawable.ic_action_volume_up);
		}

		{
			TextView nameText = (TextView)getView().findViewById(R.id.tv_soundeffects_volume_header);
			nameText.setTypeface(tfHeader);
		}
		
		{
			final TextView tvBassBoostHeader = (TextView)getView().findViewById(R.id.tv_equalizer_bassboost);
			final SeekBar bassBoostSeekBar = (SeekBar) getView().findViewById(R.id.progress_bassboost);
			final TextView tvBassBoostPresent = (TextView) getView().findViewById(R.id.tv_soundeffects_bassboost_percent);
			final CompoundButton cbEnable = (CompoundButton)getView().findViewById(R.id.chbx_equalizer_enablebassboost);
			tvBassBoostPresent.setTypeface(tfBold);
			tvBassBoostHeader.setTypeface(tfHeader);
			cbEnable.setTypeface(tfRegular);
			
			// Falls back to disabled when the preferences cannot be initialised.
			final boolean enabled = LibraryQueries.initPreferences(getActivity()) ? LibraryQueries.bassBoostPrefs.getBoolean("enable_bassboost", false) : false;

			short strength = LibraryQueries.getBassBoostStrength(getActivity());
			bassBoostSeekBar.setProgress(strength);
			if(strength == 0) {
				tvBassBoostPresent.setText("0 %");
			} else {
				// Bass boost strength runs from 0 to 1000, so the label shows tenths of that: 750
				// gives 75 %.
				int percent = (int)((strength / 1000F) * 100);
				tvBassBoostPresent.setText(percent + " %");
			}
			bassBoostSeekBar.setEnabled(enabled);
			cbEnable.setChecked(enabled);
			
			setTextAlpha(tvBassBoostPresent, enabled, false);
			cbEnable.setOnCheckedChangeListener(new CheckedChangeListener(this, bassBoostSeekBar, tvBassBoostPresent, 0));
			// The saved strength is pushed to the live effect only when enabled; any failure is
			// ignored and the controls stay as set.
			if(enabled) {
				try {
					bassBoost = PlaybackController.PlaybackController.getBassBoost();
					if(bassBoost != null) {
						bassBoost.setEnabled(enabled);
						bassBoost.setStrength(LibraryQueries.getBassBoostStrength(getActivity()));
					}
				} catch (Exception e) { }
			}
			bassBoostSeekBar.setOnSeekBarChangeListener(new EffectSeekBarListener(this, bassBoostSeekBar, tvBassBoostPresent, cbEnable));
		}
		
		{
			final TextView tvVirtualizerHeader = (TextView)getView().findViewById(R.id.tv_soundeffects_virtualizer_header);
			final TextView tvVirtualizerPercent = (TextView) getView().findViewById(R.id.tv_soundeffects_virtualizer_precent);
			final CompoundButton cbEnable = (CompoundButton)getView().findViewById(R.id.chbx_soundeffects_virtualizer_enable);
			final SeekBar virtualizerSeekBar = (SeekBar)getView().findViewById(R.id.progress_virtualizer);
			tvVirtualizerHeader.setTypeface(tfHeader);
			tvVirtualizerPercent.setTypeface(tfBold);
			cbEnable.setTypeface(tfRegular);
			
			boolean enabled = LibraryQueries.initPreferences(getActivity()) ? LibraryQueries.bassBoostPrefs.getBoolean("enable_virtualizer", false) : false;
			short strength = LibraryQueries.getVirtualizerStrength(getActivity());
			
			virtualizerSeekBar.setProgress(strength);
			if(strength == 0) {
				tvVirtualizerPercent.setText("0 %");
			} else {
				int percent = (int)((strength / 1000F) * 100);
				tvVirtualizerPercent.setText(percent + " %");
			}
			virtualizerSeekBar.setEnabled(enabled);
			setTextAlpha(tvVirtualizerPercent, enabled, false);
			cbEnable.setChecked(enabled);
			cbEnable.setOnCheckedChangeListener(new CheckedChangeListener(this, virtualizerSeekBar, tvVirtualizerPercent, 1));
			if(enabled) {
				try {
					Virtualizer v = PlaybackController.PlaybackController.getVirtualizer();
					if(v != null) {
						// When the device cannot set virtualizer strength, the user is told
						// instead, and the effect is not enabled.
						if(v.getStrengthSupported()) {
							v.setStrength(LibraryQueries.getVirtualizerStrength(getActivity()));
							v.setEnabled(enabled);
						} else {
							showNotSupported("Virtualizer");
						}
					}
				} catch (Exception e) {
					showNotSupported("Virtualizer");
				}
			}
			virtualizerSeekBar.setOnSeekBarChangeListener(new EffectSeekBarListener(this, tvVirtualizerPercent, virtualizerSeekBar, cbEnable));
		}

		final Typeface tfBoldReverb = TypefaceLoader.getBoldTypeface(getActivity());
		final Typeface tfRegularReverb = TypefaceLoader.getRegularTypeface(getActivity());
		{
			TypefaceLoader.applyHeaderTypeface((TextView) getView().findViewById(R.id.tv_soundeffects_reverb_header), getActivity());
			
			final Spinner reverbSpinner = (Spinner) getView().findViewById(R.id.spinner_soundeffects_reverb);
			// The list position is the preset index saved as "reverb_preset"; index 0 is the
			// "none" entry.
			List<String> reverbNames = new ArrayList<String>();
			reverbNames.add(getString(R.string.none));
			reverbNames.add("Small Room");
			reverbNames.add("Medium Room");
			reverbNames.add("Large Room");
			reverbNames.add("Medium Hall");
			reverbNames.add("Large Hall");
			reverbNames.add("Plate Hall");
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, reverbNames); 
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			reverbSpinner.setAdapter(adapter);
			
			int reverbPref = (int)(LibraryQueries.initPreferences(getActivity()) ? (short) LibraryQueries.bassBoostPrefs.getInt("reverb_preset", 0) : 0);
			reverbSpinner.setSelection(reverbPref);
			reverbSpinner.setOnItemSelectedListener(new ReverbPresetSelectListener(this));
		}
		
		// SoundBalance / Speaker Fader
	
		{
			final Typeface tfRegular2 = TypefaceLoader.getBoldTypeface(getActivity());
			final Typeface tfBold2 = TypefaceLoader.getRegularTypeface(getActivity());
			final int leftProg, rightProg;
			// Each channel's gain is saved as a float from 0 to 1, defaulting to full gain.
			float left = LibraryQueries.initPreferences(getActivity()) ? LibraryQueries.bassBoostPrefs.getFloat("soundbalace_left", 1) : 1;
			float right = LibraryQueries.initPreferences(getActivity()) ? LibraryQueries.bassBoostPrefs.getFloat("soundbalace_right", 1) : 1;

			// Converted to percent for the bars and labels with truncation, so 0.75 becomes 75.
			leftProg = (int)(left*100);
			rightProg = (int)(right*100);
			
			TypefaceLoader.applyHeaderTypeface((TextView)getView().findViewById(R.id.tv_soundeffect_soundbalace_header), getActivity());
			
			TextView tvLeftPrecent = (TextView)getView().findViewById(R.id.tv_soundeffect_left_percent);
			TextView tvRightPrecent = (TextView)getView().findViewById(R.id.tv_soundeffect_right_percent);
			tvLeftPrecent.setTypeface(tfRegular2);
			tvRightPrecent.setTypeface(tfRegular2);
			tvLeftPrecent.setText(leftProg + " %");
			tvRightPrecent.setText(rightProg + " %");
			
			
			TextView tvLeftHeader = (TextView)getView().findViewById(R.id.tv_soundeffect_left_header);
			TextView tvRightHeader = (TextView)getView().findViewById(R.id.tv_soundeffect_right_header);
			tvLeftHeader.setTypeface(tfRegular2);
			tvRightHeader.setTypeface(tfRegular2);
			
			leftSeekBar = (SeekBar)getView().findViewById(R.id.seekBar_soundeffect_left);
			rightSeekBar = (SeekBar)getView().findViewById(R.id.seekBar_soundeffect_right);
			leftSeekBar.setProgress(leftProg);
			rightSeekBar.setProgress(rightProg);
			
			leftSeekBar.setOnSeekBarChangeListener(new GainSeekListener(this, tvLeftPrecent, 0));
			rightSeekBar.setOnSeekBarChangeListener(new GainSeekListener(this, tvRightPrecent, 1));
		}
		
		// Loudness Enhancer
		{
			Typeface tfRegular3 = TypefaceLoader.getRegularTypeface(getActivity());
			TypefaceLoader.applyHeaderTypeface((TextView) getView().findViewById(R.id.tv_soundeffects_loudness_header), getActivity());
			
			TextView tvWarning = (TextView) getView().findViewById(R.id.tv_soundeffect_loudness_warning);
			final TextView tvLevel = (TextView) getView().findViewById(R.id.tv_soundeffect_loudness_percent);
			// The whole loudness section is skipped when the layout has no level label.
			if(tvLevel != null) {
				tvLevel.setTypeface(tfRegular3);

				tvWarning.setText(getString(R.string.warning) + "\n" + getString(R.string.high_volume_warning));
				tvWarning.setTypeface(tfRegular3);

				final CompoundButton cbEnable = (CompoundButton) getView().findViewById(R.id.chbx_equalizer_enable_loudness);
				cbEnable.setTypeface(tfRegular3);

				final SeekBar levelSeekBar = (SeekBar) getView().findViewById(R.id.progress_loudness);

				// Unlike the other sections, this one falls back to enabled when the preferences
				// cannot be initialised.
				boolean enabled = LibraryQueries.initPreferences(getActivity()) ? LibraryQueries.bassBoostPrefs.getBoolean("enable_loudness", false) : true;
				int targetGain = LibraryQueries.getLoudnessGain(getActivity());
				// The max is raised to 3000 before the progress is set, so a saved gain above the
				// bar's default max of 100 is not clamped.
				levelSeekBar.setMax(3000);
				levelSeekBar.setProgress(targetGain);
				tvLevel.setText(targetGain + " mDB");
				levelSeekBar.setEnabled(enabled);
				cbEnable.setChecked(enabled);
				cbEnable.setOnCheckedChangeListener(new LoudnessCheckListener(this, levelSeekBar));
				// LoudnessEnhancer takes its target gain in millibels, the same number shown by
				// the label and the bar.
				if(enabled) {
					try {
						loudnessEnhancer =  PlaybackController.PlaybackController.getLoudnessEnhancer();
						if(loudnessEnhancer != null) {
							loudnessEnhancer.setTargetGain(LibraryQueries.getLoudnessGain(getActivity()));
						}
						else {
							showNotSupported(getString(R.string.amplifier_lowercase));
						}
					} catch (Exception e) {
						showNotSupported(getString(R.string.amplifier_lowercase));
					}
				}
				levelSeekBar.setOnSeekBarChangeListener(new LoudnessSeekListener(this, levelSeekBar, tvLevel));
			}
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_soundeffects, container, false);
	}

	@Override
	public final void onDestroy() {
		// Switched off (or preferences unavailable): the controller's bass boost reference is
		// dropped. Switched on: its rounded strength is saved for the next session.
		if (!LibraryQueries.initPreferences(getActivity()) ? true :!LibraryQueries.bassBoostPrefs.getBoolean("enable_bassboost", false)) {
			PlaybackController.PlaybackController.bassBoost = null;
		} else if (PlaybackController.PlaybackController.bassBoost != null) {
			try {
				LibraryQueries.setBassBoostStrength(getActivity(), PlaybackController.PlaybackController.bassBoost.getRoundedStrength());
			} catch (Exception e) { }
		}

		// A virtualizer that is switched off is released and cleared; an enabled one has its
		// current strength saved under "virtualizer_strength".
		if (!LibraryQueries.initPreferences(getActivity()) ? true : !LibraryQueries.bassBoostPrefs.getBoolean("enable_virtualizer", false)) {
			if (PlaybackController.PlaybackController.virtualizer != null) {
				try {
					PlaybackController.PlaybackController.virtualizer.release();
				} catch (Exception e) { }
			}
			PlaybackController.PlaybackController.virtualizer = null;
		} else if (PlaybackController.PlaybackController.virtualizer != null) {
			try {
				FragmentActivity activity = getActivity();
				short strength = PlaybackController.PlaybackController.virtualizer.getRoundedStrength();
				if (LibraryQueries.initPreferences(activity)) {
					LibraryQueries.bassBoostPrefs.edit().putInt("virtualizer_strength", strength).commit();
				}
			} catch (Exception e) { }
		}

		if (PlaybackController.PlaybackController.presetReverb != null) {
			try {
				// Reverb is released when it is disabled or set to preset 0, so only an audible
				// preset stays attached.
				if (!PlaybackController.PlaybackController.presetReverb.getEnabled() || PlaybackController.PlaybackController.presetReverb.getPreset() == 0) {
					if (PlaybackController.PlaybackController.presetReverb != null) {
						try {
							PlaybackController.PlaybackController.presetReverb.release();
						} catch (Exception exception) { }
					}
					PlaybackController.PlaybackController.presetReverb = null;
				}
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
		}

		// loudnessEnhancer is set only when the effect was enabled during creation, so the gain is
		// saved only in that case.
		if (loudnessEnhancer != null) {
			try {
				LibraryQueries.setLoudnessGain(getActivity(), loudnessEnhancer.getTargetGain());
			} catch (Exception e) { }
		}
		
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		if (rightSeekBar != null && leftSeekBar != null) {
			// Progress from 0 to 100 is scaled back to a 0–1 gain (80 becomes 0.8), and values
			// outside that range are not saved.
			float right = rightSeekBar.getProgress() * 0.01F;
			float left = leftSeekBar.getProgress() * 0.01F;
			if (!(right < 0.0F) && !(right > 1.0F)) {
				if (LibraryQueries.initPreferences(getActivity())) {
					LibraryQueries.bassBoostPrefs.edit().putFloat("soundbalace_right", right).commit();
				}
			}
			if (!(left < 0.0F) && !(left > 1.0F)) {
				if (LibraryQueries.initPreferences(getActivity())) {
					LibraryQueries.bassBoostPrefs.edit().putFloat("soundbalace_left", left).commit();
				}
			}
		}
		// Band events are not wanted while paused; onResume re-registers and first resyncs the
		// volume bar to catch changes made in between.
		PlaybackController.PlaybackController.removeBandListener(this);
		super.onPause();
	}

	@Override
	public final void onResume() {
		if (volumeSeekBar != null) {
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volumeSeekBar.getProgress() != currentVolume) {
				volumeSeekBar.setProgress(currentVolume);
			}
		}

		PlaybackController.PlaybackController.addBandListener(this);
		super.onResume();
	}
}
