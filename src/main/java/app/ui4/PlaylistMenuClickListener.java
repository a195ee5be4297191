/*
 * Handles two entries of a playlist-editing popup menu by comparing the clicked item with the
 * MenuItem references given at construction. Select-all adds to the activity's playlist every
 * non-null listed track not already selected. It then cancels any running load and starts a
 * MediaLoaderTask with the current search text. Remove-all only opens a confirmation dialog whose
 * OK button is handled by DialogClickListener with code 15. Both do nothing when the track adapter
 * is null or empty, and every click returns true.
 */
package app.ui4;

import android.view.MenuItem;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.library.LibraryQueries;
import app.media.Track;
import app.ui2.DialogClickListener;
import app.ui2.DialogNoopListener;

import com.ixvivio.bpcommon.activity.PlaylistAddingActivity;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistMenuClickListener implements PopupMenu.OnMenuItemClickListener {

	public final MenuItem selectAllItem;

	public final MenuItem removeAllItem;

	public final PlaylistAddingActivity activity;

	public PlaylistMenuClickListener(PlaylistAddingActivity activity, MenuItem selectAll, MenuItem removeAll) {
		this.activity = activity;
		this.selectAllItem = selectAll;
		this.removeAllItem = removeAll;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem itemClicked) {
		// Identity comparison, so only the exact MenuItem instances passed in are recognised.
		if (itemClicked == selectAllItem) {
			BaseAdapter adapter = activity.trackAdapter;
			if (adapter != null && !adapter.isEmpty()) {
				final List<Track> songs = activity.trackAdapter.songs;
				if (songs == null || songs.isEmpty()) {
					return true;
				}
				List<Track> currentSongs = activity.trackAdapter.selectedItems;
				List<Track> songsToAdd = new ArrayList<>(8);
				for (Track current : songs) {
					// Nulls and tracks already in selectedItems (by equals) are skipped, so a
					// repeated select-all adds nothing new.
					if (current != null && !currentSongs.contains(current)) {
						songsToAdd.add(current);
					}
				}
				LibraryQueries.addSongListToPlaylist(activity, songsToAdd,
						activity.playlist, true);
				// cancel(false) does not interrupt a running load.
				if (activity.loadTask != null) {
					activity.loadTask.cancel(false);
				}
				// refreshPending is set before the reload starts.
				activity.refreshPending = true;
				activity.loadTask = new MediaLoaderTask(
                        activity.searchBox.getText().toString(), 0, activity).execute((Void) null);
			}
		} else if (itemClicked == removeAllItem) {
			BaseAdapter adapter = activity.trackAdapter;
			if (adapter != null && !adapter.isEmpty()) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						activity);
				alertBuilder.setTitle(R.string.Confirm);
				alertBuilder.setMessage(R.string.Remove_All);
				alertBuilder.setPositiveButton(android.R.string.ok,
						new DialogClickListener(activity, 15));
				alertBuilder.setNegativeButton(android.R.string.cancel,
						new DialogNoopListener(13));
				alertBuilder.setCancelable(true);
				alertBuilder.show();
			}
		}
		return true;
	}
}
