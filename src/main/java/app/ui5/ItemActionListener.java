/*
 * Click listener that opens the album details screen for one album from a recent-albums fragment.
 * Every action value, whether 0, 1 or anything else, takes the same path, so the stored action
 * does not change behaviour.
 */
package app.ui5;

import android.view.View;

import app.library.ActivityLauncher;

import app.media.Album;

public final class ItemActionListener implements View.OnClickListener {
    public final Album album;
    public final RecentAlbumsFragment fragment;
    public final int action;

    public ItemActionListener(RecentAlbumsFragment fragment, Album album, int action) {
        this.action = action;
        this.fragment = fragment;
        this.album = album;
    }

    public final void onClick(View v) {
        switch (action) {
            case 0: 
                ActivityLauncher.showAlbumDetails(fragment.getActivity(), album);
        break;
            case 1: {
                ActivityLauncher.showAlbumDetails(fragment.getActivity(), album);
                break;
            }
            default: {
                ActivityLauncher.showAlbumDetails(fragment.getActivity(), album);
                break;
            }
        }
    }
}
