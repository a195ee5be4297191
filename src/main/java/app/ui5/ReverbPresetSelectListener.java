/*
 * Saves the chosen spinner position as the reverb_preset preference, then sets it on the playback
 * controller's PresetReverb. Position 0 disables the effect and any other position enables it, so
 * the first spinner entry acts as off. A missing reverb or any thrown error shows an alert
 * crouton, but by then the preference has already been saved.
 */
package app.ui5;

import android.media.audiofx.PresetReverb;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.library.LibraryQueries;
import app.library.PlaybackController;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

// Spinner listener that saves the selected reverb preset and applies it
// to the player's PresetReverb.
public final class ReverbPresetSelectListener implements AdapterView.OnItemSelectedListener {
    public final SoundEffectsFragment fragment;

    public ReverbPresetSelectListener(SoundEffectsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Fragment f = (Fragment) fragment;
        FragmentActivity activity = f.getActivity();
        // The position is used directly as the preset number, so the spinner order must match the
        // PresetReverb preset values.
        short selected = (short) position;
        // The preference is saved only when loadPreferences succeeds, and always before the effect
        // is touched.
        if(LibraryQueries.loadPreferences(activity)) {
            LibraryQueries.bassBoostPrefs.edit().putInt("reverb_preset", selected).commit();
        }
        try {
            PresetReverb reverb = PlaybackController.instance.getPresetReverb();
            if(reverb != null) {
                reverb.setPreset(selected);
                if(position == 0) {
                    reverb.setEnabled(false);
                    return;
                }
                reverb.setEnabled(true);
                return;
            }

            Crouton.cancelAllCroutons();
            Crouton.showText(f.getActivity(), "Error starting Reverb", Style.ALERT);
        }
        catch(Throwable exc) {
            Crouton.cancelAllCroutons();
            Crouton.showText(f.getActivity(), "Error starting Reverb", Style.ALERT);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
