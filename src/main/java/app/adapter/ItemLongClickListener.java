/*
 * Handles long presses on media items by opening the matching MediaDialogs dialog, with kind
 * choosing how owner and item are read. Kind 0 casts owner to ArtistAdapter2 and item to Album.
 * Kind 1 casts owner to PlayNowFragment and picks the dialog from the item's runtime type. Any
 * other kind shows the track dialog for the fragment's activity. Every branch returns true, so the
 * press is consumed.
 */
package app.adapter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.library.MediaDialogs;
import app.media.Album;
import app.media.Artist;
import app.media.Genre;
import app.media.MediaItem2;
import app.media.FolderItem;
import app.media.Playlist;
import app.media.Track;
import app.ui5.PlayNowFragment;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final Object owner;
    public final MediaItem2 item;
    public final int kind;

    public ItemLongClickListener(Object owner, MediaItem2 item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    // Long-press menus; kind selects the owner type and the dialog shown
    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0:
                MediaDialogs.showAlbumDialog(((ArtistAdapter2) owner).activity, (Album) item);
                return true;
            case 1:
                FragmentActivity activity = ((PlayNowFragment) owner).getActivity();
                // Without an attached activity nothing is shown, but the press is still consumed.
                if (activity != null) {
                    MediaItem2 item = this.item;
                    // A null item gets an alert crouton, after any croutons already showing are
                    // cancelled.
                    if (item == null) {
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity, R.string.Music_not_found, Style.ALERT);
                        return true;
                    }
                    // Failures while opening a dialog are reported through BPUtils and swallowed;
                    // an item of any other type is ignored.
                    try {
                        if (item instanceof Track) {
                            MediaDialogs.showTrackDialog((Track) item, activity, null);
                            return true;
                        } else if (item instanceof FolderItem) {
                            MediaDialogs.showFolderDialog((FolderItem) item, activity);
                            return true;
                        } else if (item instanceof Album) {
                            MediaDialogs.showAlbumDialog(activity, (Album) item);
                            return true;
                        } else if (item instanceof Artist) {
                            MediaDialogs.showArtistDialog(activity, (Artist) item);
                            return true;
                        } else if (item instanceof Playlist) {
                            MediaDialogs.showPlaylistDialog(activity, (Playlist) item);
                            return true;
                        } else if (item instanceof Genre) {
                            MediaDialogs.showGenreDialog((Genre) item, activity);
                            return true;
                        } else {
                            return true;
                        }
                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                        return true;
                    }
                }
                return true;
            default:
                // Any other kind expects a PlayNowFragment owner and a Track item.
                MediaDialogs.showTrackDialog((Track) item, ((PlayNowFragment) owner).getActivity(), null);
                return true;
        }
    }
}
