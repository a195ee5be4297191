/*
 * Checkbox listener whose mode picks one of three behaviours. For a SoundEffectsFragment with a
 * seek bar and label, mode 0 switches bass boost and mode 1 the virtualizer. Mode 2, or any other
 * value, enables or dims one field in a TagEditDialog. The effect switches update the controls
 * first, then store the choice in LibraryQueries.bassBoostPrefs and apply it to the effect from
 * PlaybackController.INSTANCE, unchecking the box when the effect is missing.
 */
package app.ui5;

import android.media.audiofx.Virtualizer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.ui4.TagEditDialog;

import com.musicplayer.blackplayerfree.R;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final Fragment fragment;

	public final TextView label;
	public final View control;
	public final int mode;

	public CheckedChangeListener(TagEditDialog fragment, TextView label, EditText control) {
		this.mode = 2;
		this.fragment = fragment;
		this.label = label;
		this.control = control;
	}

	/**
	 * paramInt should be 0 or 1; any other value selects the tag-edit branch, whose casts need an
	 * EditText and a TagEditDialog.
	 */
	public CheckedChangeListener(SoundEffectsFragment fragment, SeekBar seekBar, TextView seekValue, int paramInt) {
		this.mode = paramInt;
		this.fragment = fragment;
		this.label = seekValue;
		this.control = seekBar;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (this.mode) {
		case 0:
			SeekBar seekBar2 = (SeekBar) this.control;
			SoundEffectsFragment bListener = (SoundEffectsFragment) this.fragment;
			try {
				seekBar2.setEnabled(isChecked);
				SoundEffectsFragment.setTextAlpha(this.label, isChecked, true);

				// The choice is stored before the effect is checked; when the effect is missing,
				// the rollback below overwrites it.
				if (LibraryQueries.initPreferences(bListener.getActivity())) {
					LibraryQueries.bassBoostPrefs.edit()
							.putBoolean("enable_bassboost", isChecked).commit();
				}

				// Fetched once and cached in the fragment, so later toggles reuse the same
				// BassBoost.
				if (bListener.bassBoost == null)
					bListener.bassBoost = PlaybackController.INSTANCE.getBassBoost();

				if (isChecked) {
					if (bListener.bassBoost == null) {
						// setChecked(false) calls this listener again with isChecked false; that
						// call stores enable_bassboost false and, with bassBoost still null, does
						// nothing more.
						buttonView.setChecked(false);
						seekBar2.setEnabled(false);
						SoundEffectsFragment.setTextAlpha(this.label, false, true);
						bListener.showNotSupported(bListener.getString(R.string.bass_boost_lowercase));
					} else {
						try {
							bListener.bassBoost.setEnabled(isChecked);
						} catch (UnsupportedOperationException e) {
							// Ignored; the strength is still applied below
						}
						bListener.bassBoost.setStrength(LibraryQueries.getBassBoostStrength(bListener.getActivity()));
					}
				} else {
					if (bListener.bassBoost != null) {
						// The current rounded strength is saved before disabling, so the next
						// enable restores it through getBassBoostStrength.
						LibraryQueries.setBassBoostStrength(bListener.getActivity(),
								bListener.bassBoost.getRoundedStrength());
						bListener.bassBoost.setEnabled(isChecked);
					}
				}
			} catch (Exception e) {
			}
			return;
		case 1:
			SeekBar seekBar = (SeekBar) this.control;
			SoundEffectsFragment listener = (SoundEffectsFragment) this.fragment;
			try {
				seekBar.setEnabled(isChecked);
				SoundEffectsFragment.setTextAlpha(this.label, isChecked, true);
				// Unlike bassBoost, fetched anew on every change and not cached.
				Virtualizer virtualizer = PlaybackController.INSTANCE.getVirtualizer();
				if (isChecked) {
					if (virtualizer == null) {
						Toast.makeText(listener.getActivity(), "Failed to start Virtualizer, incompatible device",
								Toast.LENGTH_SHORT).show();
						buttonView.setChecked(false);
						seekBar.setEnabled(false);
						SoundEffectsFragment.setTextAlpha(this.label, false, true);
						if (LibraryQueries.initPreferences(listener.getActivity())) {
							LibraryQueries.bassBoostPrefs.edit()
									.putBoolean("enable_virtualizer", false).commit();
						}
						return;
					}
					// Without strength support, isChecked is forced false, so the block below
					// disables the effect and stores enable_virtualizer false, though the checkbox
					// stays checked.
					if (!virtualizer.getStrengthSupported()) {
						seekBar.setEnabled(false);
						SoundEffectsFragment.setTextAlpha(this.label, false, true);
						listener.showNotSupported("Virtualizer");
						isChecked = false;
					} else {
						virtualizer.setEnabled(true);
						virtualizer.setStrength(LibraryQueries.getVirtualizerStrength(listener.getActivity()));
					}
				}

				// Runs both when enabling and when disabling: the current rounded strength is
				// stored under virtualizer_strength before the final state is applied.
				if (virtualizer != null) {
					FragmentActivity activity = listener.getActivity();
					short roundedStrength = virtualizer.getRoundedStrength();
					if (LibraryQueries.initPreferences(activity)) {
						LibraryQueries.bassBoostPrefs.edit()
								.putInt("virtualizer_strength", roundedStrength).commit();
					}
					virtualizer.setEnabled(isChecked);
				}

				if (LibraryQueries.initPreferences(listener.getActivity())) {
					LibraryQueries.bassBoostPrefs.edit()
							.putBoolean("enable_virtualizer", isChecked).commit();
				}
				return;
			} catch (Exception e) {
				return;
			}
		default:
			EditText editText = (EditText) this.control;
			TagEditDialog tagEditDialog = (TagEditDialog) this.fragment;
			CheckBox albumBox = tagEditDialog.albumBox;
			float disabledAlpha = 0.15f;
			// The album checkbox also governs the album-artist label and field, which fade and are
			// disabled along with it.
			if (buttonView == albumBox) {
				tagEditDialog.albumArtistView.animate().alpha(isChecked ? 1.0f : 0.15f).setDuration(230L).start();
				tagEditDialog.albumArtistEdit.animate().alpha(isChecked ? 1.0f : 0.15f).setDuration(230L).start();
				tagEditDialog.albumArtistEdit.setEnabled(isChecked);
			}
			// Unchecked fades label and field to 0.15 alpha over 230 ms and disables the field;
			// checked brings them back to 1.0.
			this.label.animate().alpha(isChecked ? 1.0f : 0.15f).setDuration(230L).start();
			editText.animate().alpha(isChecked ? 1.0f : disabledAlpha).setDuration(230L).start();
			editText.setEnabled(isChecked);
			return;
		}
	}
}
