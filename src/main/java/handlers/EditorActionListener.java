/*
 * Handles the keyboard action key on an image picker's search field by running the picker's search
 * with the typed text.
 */
package handlers;

import android.view.KeyEvent;
import android.widget.TextView;

import app.ui4.ImagePickerBase;

/**
 * Keyboard action on an image picker's search field: mode 1 searches for the field's text.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
	public final ImagePickerBase picker;
	public final int mode;

	public EditorActionListener(ImagePickerBase picker, int mode) {
		this.picker = picker;
		this.mode = mode;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any other mode, or a picker without a search field, returns false, so the platform's
		// default action runs.
		if (mode == 1 && picker.searchField != null) {
			picker.search(picker.searchField.getText().toString());
			return true;
		}
		return false;
	}
}
