/*
 * Long-click listener that opens the album options dialog for one album from a recent-albums
 * fragment. Each action value leads to the same dialog call.
 */
package app.ui5;

import android.view.View;

import app.library.MediaDialogs;

import app.media.Album;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final Album album;
    public final RecentAlbumsFragment fragment;
    public final int action;

    public ItemLongClickListener(RecentAlbumsFragment fragment, Album album, int action) {
        this.action = action;
        this.fragment = fragment;
        this.album = album;
    }

    public final boolean onLongClick(View v) {
        switch (action) {
            case 0:
                MediaDialogs.showAlbumDialog(fragment.getActivity(), album);
                break;
            case 1: {
                MediaDialogs.showAlbumDialog(fragment.getActivity(), album);
                break;
            }
            default: {
                MediaDialogs.showAlbumDialog(fragment.getActivity(), album);
                break;
            }
        }
        
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
