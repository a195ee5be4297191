/*
 * Popup menu handler that, for its one chosen menu item, collects the now-playing track followed
 * by the queued tracks and opens the add-to-playlist dialog with them. Ids that resolve to no
 * track are skipped, and a missing now-playing track is simply left out.
 */
package app.ui5;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.library.LibraryHelper;
import app.library.MediaDialogs;
import app.library.PlaybackController;

import com.ixvivio.bpcommon.fragment.QueueFragment;

import java.util.ArrayList;

import app.media.Track;

public final class QueueMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final QueueFragment queueFragment;
    public final MenuItem menuItem;

    public QueueMenuListener(QueueFragment queueFragment, MenuItem menuItem) {
        this.queueFragment = queueFragment;
        this.menuItem = menuItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The item is matched by identity against the one given at construction.
        if (item == menuItem) {
            ArrayList<Track> toBeQueued = new ArrayList<>();
            Track now = LibraryHelper.getNowPlayingTrack(queueFragment.getActivity());
            if (now != null) {
                toBeQueued.add(now);
            }
            long[] artIds = PlaybackController.instance.getQueueTrackIds();
            // Queue ids are stored with the next track last, so walking them from last to first
            // puts them in the list in queue order after the current track.
            for (int ii = artIds.length - 1 ; ii >= 0; ii--) {
                Track t = LibraryHelper.getTrackById(queueFragment.getActivity(), artIds[ii]);
                if (t != null) {
                    toBeQueued.add(t);
                }
            }

            MediaDialogs.showSelectPlaylistDialog(toBeQueued, queueFragment.getActivity(), null);
        }
        // Returns true for every item, so clicks on other menu items are consumed with no action.
        return true;
    }

}
