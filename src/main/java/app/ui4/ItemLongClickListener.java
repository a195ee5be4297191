/*
 * Handles long presses on the lists and grids of the now-playing screens. The action code decides
 * which activity class the owner is cast to and which item dialog appears. Codes 0 to 2 always
 * consume the press. The default case consumes it only for item types 1, 8 and 6 and otherwise
 * returns false, leaving the press unhandled.
 */
package app.ui4;

import android.view.View;
import android.widget.AdapterView;

import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.library.ActivityLauncher;
import app.library.MediaDialogs;

import com.ixvivio.bpcommon.activity.AlbumArtActivity;
import com.ixvivio.bpcommon.activity.AlbumsGridActivity;
import com.ixvivio.bpcommon.activity.ArtistImageActivity;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final int action;
    public final NowPlayingBaseActivity owner;

    public ItemLongClickListener(NowPlayingBaseActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (action) {
            // The owner must be an AlbumArtActivity here. A mismatched code and owner throws
            // ClassCastException.
            case 0: MediaDialogs.showAlbumDialog(
                    ((AlbumArtActivity) owner),
                    ((AlbumArtActivity) owner).adapter.getItem(position));
                return true;
            case 1: {
                AlbumsGridActivity activity = (AlbumsGridActivity) owner;
                // listType 2 reads from the artist adapter, and any other value reads from the
                // album adapter. A null adapter shows nothing but still returns true.
                if (activity.listType == 2) {
                    if (activity.artistAdapter != null)
                        MediaDialogs.showArtistDialog(activity, activity.artistAdapter.getItem(position));
                } else if (activity.albumAdapter != null)
                    MediaDialogs.showAlbumDialog(activity, activity.albumAdapter.getItem(position));
                return true;
            }
            case 2: {
                ArtistImageActivity activity = (ArtistImageActivity) owner;
                // Indexes the adapter's item array directly, so position must lie within that
                // array.
                MediaDialogs.showArtistDialog(activity, activity.adapter.items[position]);
                return true;
            }
            default:
                if (owner.listAdapter != null) {
                    MediaItem2 item = owner.listAdapter.getItem(position);
                    if (item == null)
                        return false;
                    // Type 1 is cast to Track and type 8 to Playlist. Type 6 restarts the
                    // activity, while type 4, unknown types and a null adapter all return false.
                    if (item.getType() == 1) {
                        MediaDialogs.showTrackDialog((Track) item, owner, null);
                        return true;
                    } else if (item.getType() == 4) {
                        return false;
                    } else if (item.getType() == 8) {
                        MediaDialogs.showPlaylistDialog(owner, (Playlist) item);
                        return true;
                    } else if (item.getType() == 6) {
                        ActivityLauncher.restartActivity(owner);
                        return true;
                    }
                }
                return false;
        }
    }
}
