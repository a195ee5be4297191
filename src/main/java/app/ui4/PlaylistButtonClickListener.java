/*
 * Click handler for the playlist screen's buttons, reading the activity and playlist from the
 * PlaylistLoadTask that attached it. Play and queue always finish the activity, and delete
 * finishes it only when deletion succeeds. Any other code opens the add-to-playlist flow.
 */
package app.ui4;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixvivio.bpcommon.activity.PlaylistActivity;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.media.MediaItem2;

public final class PlaylistButtonClickListener implements View.OnClickListener {
    public final int action;
    public final PlaylistLoadTask owner;

    public PlaylistButtonClickListener(PlaylistLoadTask owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        final PlaylistLoadTask task = this.owner;
        switch (this.action) {
            case 0:
                final PlaylistActivity activity = task.activity;
                LibraryQueries.playPlaylist(activity.getApplicationContext(), activity.playlist.id);
                activity.finish();
                return;
            case 1:
                Context context = task.activity.getApplicationContext();
                PlaylistActivity activity3 = task.activity;
                // The toast is shown before queuing starts; the duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(context, activity3.getString(R.string.X_Queued, activity3.playlist.title), 0).show();
                LibraryQueries.queuePlaylist(task.activity.getApplicationContext(), task.activity.playlist.id);
                task.activity.finish();
                return;
            case 2:
                final PlaylistActivity activity4 = task.activity;
                if (LibraryQueries.deletePlaylist(activity4, activity4.playlist)) {
                    final PlaylistActivity activity5 = task.activity;
                    final MediaItem2 playlist = activity5.playlist;
                    // After a successful delete, the in-memory item is marked with id -1, and
                    // RESULT_OK (-1) is returned to the caller.
                    playlist.id = -1L;
                    Toast.makeText(activity5, activity5.getString(R.string.X_Deleted, playlist.title), 0).show();
                    task.activity.setResult(-1);
                    task.activity.finish();
                    return;
                }
                // On failure, any showing crouton is cleared first so only the failure alert
                // appears, and the activity stays open.
                Crouton.cancelAllCroutons();
                Crouton.makeText(task.activity, R.string.Failed_to_Delete, Style.ALERT).show();
                return;
            default:
                // PlaylistLoadTask attaches action 3 to the add-tracks button, and any unknown
                // code also lands here.
                final PlaylistActivity activity6 = task.activity;
                ActivityLauncher.addToPlaylist(activity6, activity6.playlist);
        }
    }
}
