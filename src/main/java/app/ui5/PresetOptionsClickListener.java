/*
 * Builds an alert dialog titled with the preset's name, with the rows Rename and then Delete. The
 * choice goes to an ActionDialogClickListener in mode 0, together with the preset and its list
 * position. The adapter's callback must be an EqualizerFragment and the preset a FilePreset,
 * because both are cast without a check.
 */
package app.ui5;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.adapter.DialogRowAdapter;
import app.callbacks.FilePreset;
import app.callbacks.Preset;
import app.callbacks.PresetCallback;

import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

// Shows the Rename / Delete options dialog for a custom preset.
public final class PresetOptionsClickListener implements View.OnClickListener {
    public final PresetListAdapter adapter;
    public final View view;
    public final Preset preset;
    public final int position;

    public PresetOptionsClickListener(PresetListAdapter adapter, View view,
                               Preset preset, int position) {
        this.adapter = adapter;
        this.view = view;
        this.preset = preset;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        PresetCallback callback = adapter.fragment;
        FilePreset filePreset = (FilePreset) preset;
        Fragment fragment = (EqualizerFragment) callback;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        ArrayList list = new ArrayList<>(2);
        builder.setTitle(filePreset.presetName);
        list.add(fragment.getString(R.string.Rename));
        list.add(fragment.getString(R.string.Delete));
        // Row index 0 is Rename and 1 is Delete, matching the order the labels were added.
        builder.setAdapter(new DialogRowAdapter(fragment.getActivity(), list), new ActionDialogClickListener(fragment, filePreset, position, 0));
        builder.show();
    }
}
