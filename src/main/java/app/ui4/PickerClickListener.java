/*
 * Handles clicks in the artist image picker: mode 0 closes the picker, and any other mode runs a
 * search with the current text of its search field.
 */
package app.ui4;

import android.view.View;

import com.ixvivio.bpcommon.activity.ArtistImagePickerActivity;

public final class PickerClickListener implements View.OnClickListener {
    public final int mode;
    public final ArtistImagePickerActivity picker;

    public PickerClickListener(final ArtistImagePickerActivity artistImagePickerActivity, int mode) {
        this.mode = mode;
        this.picker = artistImagePickerActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                picker.finish();
                break;
            default:
                picker.search(picker.searchField.getText().toString());
                break;
        }
    }
}
