/*
 * Routes a click on an album detail row by the mode fixed at construction: mode 0 opens the album
 * dialog for the owner's current album in the owner's activity, and any other mode passes the
 * clicked view to the owner's overflow listener.
 */
package app.adapter;

import android.view.View;

import app.library.MediaDialogs;
import app.media.Album;
import app.ui2.OnOverflowClickListener;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final AlbumDetailAdapter owner;
    
    public ActionClickListener(AlbumDetailAdapter id, int instance) {
        mode = instance;
        owner = id;
    }
    
    @Override
    public final void onClick(View v) {
        switch(mode) {
            case 0:
                AlbumDetailAdapter state = owner;
                final Album album = state.album;
                MediaDialogs.showAlbumDialog(state.activity, album);
                break;
            case 1:
                OnOverflowClickListener target = owner.getListener();
                // When the owner has no listener set, the click is silently dropped.
                if (target != null) target.onOverflowClick(v);
                break;
            default:
                target = owner.getListener();
                if (target != null) target.onOverflowClick(v);
        }       
    }

}
