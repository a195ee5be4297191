/*
 * Consumes every long click by returning true. mode is stored, but all three branches open the
 * same album dialog with the fragment's activity, so its value does not change the result.
 */
package app.ui5;

import android.view.View;

import app.library.MediaDialogs;
import app.media.Album;

// Long-click listener that opens the album dialog for the item.
public final class PresetLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final PlayNowFragment fragment;
    public final Album item;

    public PresetLongClickListener(PlayNowFragment fragment, Album item, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch(mode) {
            case 0:
                MediaDialogs.showAlbumDialog(fragment.getActivity(), item);
                return true;
            case 1:
                MediaDialogs.showAlbumDialog(fragment.getActivity(), item);
                return true;
            default:
                MediaDialogs.showAlbumDialog(fragment.getActivity(), item);
                return true;
        }
    }
}
