/*
 * Applies a seek bar's position as the strength of an audio effect and shows it as a percentage
 * label. mode 0 drives the fragment's BassBoost, and mode 1 drives the Virtualizer obtained from
 * the playback controller. When the effect is missing or throws, the bar is disabled, its label
 * dimmed and its toggle unchecked. For bass boost the saved enable flag and the saved strength are
 * also reset, so the effect stays off.
 */
package app.ui5;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.prefs.PreferenceWriter;

import com.musicplayer.blackplayerfree.R;

// SeekBar listener for the bass boost (mode 0) and virtualizer (mode 1) strength.
public final class EffectSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final SoundEffectsFragment effectFragment;
    public final SeekBar seekBar;
    public final CompoundButton toggle;
    public final TextView label;

    /**
     * The constructor used decides mode: label before seekBar gives the virtualizer (1), seekBar
     * before label gives bass boost (0).
     */
    public EffectSeekBarListener(SoundEffectsFragment effectFragment, TextView label, SeekBar seekBar, CompoundButton toggle) {
        mode = 1;
        this.effectFragment = effectFragment;
        this.label = label;
        this.seekBar = seekBar;
        this.toggle = toggle;
    }

    public EffectSeekBarListener(SoundEffectsFragment effectFragment, SeekBar seekBar, TextView label, CompoundButton toggle) {
        mode = 0;
        this.effectFragment = effectFragment;
        this.seekBar = seekBar;
        this.label = label;
        this.toggle = toggle;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        SeekBar seekBar;
        SoundEffectsFragment fragment;
        CompoundButton bass;
        switch(mode) {
            case 0:
                bass = toggle;
                seekBar = this.seekBar;
                TextView bassLabel = this.label;
                fragment = effectFragment;
                try {
                    BassBoost bassBoost = fragment.bassBoost;
                    if(bassBoost != null) {
                        // Progress is cast straight to short; the label below treats 1000 as full
                        // strength.
                        bassBoost.setStrength(((short) progress));
                    }
                    else {
                        // With no BassBoost instance, the effect is reported unsupported, the
                        // controls are turned off and enable_bassboost false plus strength 0 are
                        // saved.
                        fragment.showNotSupported(fragment.getString(R.string.bass_boost_lowercase));
                        seekBar.setEnabled(false);
                        SoundEffectsFragment.setTextAlpha(bassLabel, false, true);
                        bass.setChecked(false);
                        FragmentActivity activity = fragment.getActivity();
                        // The preference is written only when loadPreferences returns true.
                        if(LibraryQueries.loadPreferences(activity)) {
                            LibraryQueries.bassBoostPrefs.edit().putBoolean("enable_bassboost", false).commit();
                        }

                        LibraryQueries.setBassBoostStrength(activity, ((short) 0));
                    }
                }
                catch(UnsupportedOperationException ignored) {
                }
                catch(Exception exc) {
                    // Other exceptions show a short toast and get the same reset as the
                    // missing-effect case, while an UnsupportedOperationException is swallowed and
                    // leaves the controls unchanged.
                    Toast.makeText(fragment.getActivity(), "Error starting " + "BassBoost", 0).show();
                    seekBar.setEnabled(false);
                    SoundEffectsFragment.setTextAlpha(bassLabel, false, true);
                    bass.setChecked(false);
                    FragmentActivity activity2 = fragment.getActivity();
                    if(LibraryQueries.loadPreferences(activity2)) {
                        PreferenceWriter.writeBoolean(LibraryQueries.bassBoostPrefs, "enable_bassboost", false);
                    }

                    LibraryQueries.setBassBoostStrength(activity2, ((short) 0));
                }

                // The label is updated even when the effect failed above.
                if(progress == 0) {
                    bassLabel.setText("0 %");
                    break;
                }
                // The percentage of 1000 is truncated to an int, so progress 455 gives 45.5 and
                // shows "45 %".
                bassLabel.setText(((int) (((float) progress) / 1000.0f * 100.0f)) + " %");
                break;
            default:
                bass = toggle;
                seekBar = this.seekBar;
                fragment = effectFragment;
                TextView virtLabel = this.label;
                try {
                    // Unlike bass boost, a null Virtualizer is not treated as an error; only the
                    // label changes.
                    Virtualizer virt = PlaybackController.instance.getVirtualizer();
                    if(virt != null) {
                        virt.setStrength(((short) progress));
                    }

                    if(progress == 0) {
                        virtLabel.setText("0 %");
                        return;
                    }
                    virtLabel.setText(((int) (((float) progress) / 1000.0f * 100.0f)) + " %");
                    return;
                }
                catch(UnsupportedOperationException exc) {
                    // Both catches perform the same reset, but unlike bass boost no preference is
                    // written.
                    fragment.showNotSupported("Virtualizer");
                    seekBar.setEnabled(false);
                    SoundEffectsFragment.setTextAlpha(virtLabel, false, true);
                    bass.setChecked(false);
                    return;
                }
                catch(Throwable exc) {
                    fragment.showNotSupported("Virtualizer");
                    seekBar.setEnabled(false);
                    SoundEffectsFragment.setTextAlpha(virtLabel, false, true);
                    bass.setChecked(false);
                    return;
                }
        }
    }

    /**
     * Only progress changes matter; the start and end of touch tracking are ignored.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
