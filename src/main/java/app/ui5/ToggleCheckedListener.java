/*
 * Keeps two radio buttons exclusive while switching library mode. Action 0 (custom library), when
 * checked, enables the buttons, saves custom mode on and unchecks the MediaStore radio; the other
 * action does the opposite. Unchecking does nothing, so clearing the other radio, which calls its
 * listener with false, does not loop.
 */
package app.ui5;

import android.widget.CompoundButton;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
	public ToggleCheckedListener(AudioLibraryTestFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	public final int action;
	public final AudioLibraryTestFragment fragment;

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (this.action) {
		case 0:
			if (isChecked) {
				this.fragment.setButtonsEnabled(true);
				AudioLibraryTestFragment.setUseCustomLibrary(this.fragment
						.getActivity(), true);
				this.fragment.mediaStoreRadio.setChecked(false);
			}
			break;
		default:
			if (isChecked) {
				this.fragment.setButtonsEnabled(false);
				AudioLibraryTestFragment.setUseCustomLibrary(this.fragment
						.getActivity(), false);
				this.fragment.customLibraryRadio.setChecked(false);
			}
		}
	}
}
