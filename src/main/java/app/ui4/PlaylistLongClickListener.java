/*
 * Long-press handler whose target type depends on the action code. Code 0 takes a PlaylistLoadTask
 * and plays the playlist next, then finishes the activity. Code 1 takes a PlaylistFragment and
 * starts a playlist-file pick, and any other code takes a PlaylistDetailFragment and starts a file
 * pick. Each branch returns true, consuming the long press.
 */
package app.ui4;

import android.view.View;
import android.widget.Toast;

import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlaylistFragment;

public final class PlaylistLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final Object target;

    public PlaylistLongClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.action) {
            case 0:
                final PlaylistActivity activity = ((PlaylistLoadTask) this.target).activity;
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.X_Queued, activity.playlist.title), 0).show();
                LibraryQueries.playPlaylistNext(activity.getApplicationContext(), activity.playlist.id);
                activity.finish();
                return true;
            case 1:
                final PlaylistFragment playlists = (PlaylistFragment) this.target;
                // When BPUtils.GE_5 is set, selectPlaylistFile is used. Otherwise the file picker
                // is started with request code 424, which Refreshable.onActivityResult imports as
                // a playlist.
                if (BPUtils.GE_5) {
                    ActivityLauncher.selectPlaylistFile(playlists.getActivity());
                }
                else {
                    ActivityLauncher.pickFile(playlists.getActivity(), 424);
                }
                return true;
            default:
                final PlaylistDetailFragment playlists2 = (PlaylistDetailFragment) this.target;
                ActivityLauncher.pickFile(playlists2.getActivity(), 424);
                return true;
        }
    }
}
