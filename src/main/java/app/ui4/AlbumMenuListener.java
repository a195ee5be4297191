/*
 * Runs the action for one album-screen menu item, chosen by an integer fixed at construction. Each
 * branch either reads and changes the owning AlbumActivity's album, song list, adapter and action
 * mode, or flips a boolean in the default shared preferences and then refreshes the affected
 * views. Every branch returns true, so the click is always consumed.
 */
package app.ui4;

import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

import app.adapter.AlbumDetailAdapter;
import app.util.DialogUtils;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.MediaDialogs;

/**
* Proxy delegator for a specific menu item action.<br><br>
*
* Uses "proxytype" field to determine specific delegated method.
*
*/
public final class AlbumMenuListener implements MenuItem.OnMenuItemClickListener {

	// Proxytype
	public final int proxytype;
	// Owner
	public final AlbumActivity owner;

	/**
	 * Types 0 to 7 each select their own branch; any other value falls to the default branch,
	 * which launches the album screen.
	 */
	public AlbumMenuListener(final AlbumActivity owner, final int type) {
		this.proxytype = type;
		this.owner = owner;
	}

	@Override
	public final boolean onMenuItemClick(final MenuItem item) {
		switch (proxytype) {

		case 0:
			// Add to playlist
			MediaDialogs.showSelectPlaylistDialog(LibraryQueries.getTracksForItem(owner.album, owner), owner, null);
			return true;
		case 1:
			// Info
			MediaDialogs.showMediaInfoFragment(owner, owner.album);
			return true;
		case 2:
			// Switch the list to multi-select mode
			if (owner.songList != null && owner.adapter != null && !owner.adapter.isEmpty()) {
				BPUtils.vibrate2(owner);
				// The old selection is cleared before the adapter is replaced, so previously
				// checked positions do not carry over into multi-select mode.
				SparseBooleanArray oldSelected = owner.adapter.getSelectedPositions();
				if (oldSelected != null) {
					oldSelected.clear();
				}
				// Setting a new adapter on a ListView resets its scroll, so the position is saved
				// here and restored at the end of this branch.
				owner.saveScrollPosition();
				// The song list and tint colour are read from the old adapter before it is
				// replaced, so the new adapter shows the same data and colour.
				List data = owner.adapter.songs;
				int primaryColor = owner.adapter.fabTintColor;
				owner.adapter = new AlbumDetailAdapter(owner, owner.album, owner.songList, owner,
						DialogUtils.getInstance(owner));
				owner.adapter.fabTintColor = primaryColor;
				owner.adapter.setSongs(data);
				// The slim layout is the inverse of the show-artist setting; the show-artist
				// branch below keeps the same relation.
				owner.adapter.slimLayout = !AlbumActivity.isShowArtist(owner);

				owner.songList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				owner.songList.clearChoices();
				owner.songList.setAdapter(owner.adapter);

				owner.actionMode = owner.startActionMode(owner.callback);
				owner.songList.setSelectionFromTop(owner.savedFirstPosition,
						owner.savedTopOffset - owner.songList.getPaddingTop());
			}
			return true;
		case 3:
			// Dominate UI
			if (owner != null) {
				// commit writes synchronously, so the flipped value is stored before recreate
				// rebuilds the activity and reads it back.
				PreferenceManager.getDefaultSharedPreferences(owner).edit()
						.putBoolean("album_dominate_ui", !AlbumActivity.isDominateUi(owner)).commit();
			}
			owner.recreate();
			return true;
		case 4:
			// Show QueueBar
			boolean showQueue = PreferenceManager.getDefaultSharedPreferences(owner).getBoolean(
					"album_show_play_queue", false);
			PreferenceManager.getDefaultSharedPreferences(owner).edit().putBoolean("album_show_play_queue", !showQueue)
					.commit();
			View buttonContainer = owner.findViewById(R.id.layout_buttons);
			if (buttonContainer != null) {
				// Visibility follows the new value: if the queue was off before the click, the
				// container is now shown.
				buttonContainer.setVisibility(!showQueue ? View.VISIBLE : View.GONE);
			}
			return true;
		case 5:
			// Show artist
			boolean showArtist = AlbumActivity.isShowArtist(owner);
			AlbumActivity.setShowArtist(owner, !showArtist);
			if (owner.adapter != null) {
				// This is the old show-artist value, which equals the inverse of the new setting,
				// matching how slimLayout is set when multi-select starts.
				owner.adapter.slimLayout = showArtist;
				try {
					// Each attached row's tag is cleared before notifyDataSetChanged. getChildAt
					// returns null for indexes past the attached children, and the null check
					// skips those.
					for (int i = 0; i < owner.songList.getCount(); i++) {
						View v = owner.songList.getChildAt(i);
						if (v != null) {
							v.setTag(null);
						}
					}
				} catch (Throwable e) {
					BPUtils.reportError(e);
				}
				owner.adapter.notifyDataSetChanged();
			}
			return true;
		case 6:
			// Show album track numbers
			boolean showTracks = !PreferenceManager.getDefaultSharedPreferences(owner).getBoolean(
					"show_real_albumtracknumber", false);
			PreferenceManager.getDefaultSharedPreferences(owner).edit()
					.putBoolean("show_real_albumtracknumber", showTracks).apply();
			if (owner.adapter != null) {
				owner.adapter.showRealTrackNumbers = showTracks;
				try {
					for (int i = 0; i < owner.songList.getCount(); i++) {
						View v = owner.songList.getChildAt(i);
						if (v != null) {
							v.setTag(null);
						}
					}
				} catch (Throwable e) {
					BPUtils.reportError(e);
				}
				owner.adapter.notifyDataSetChanged();
			}
			return true;
		case 7:
			// Show Shuffle button
			boolean showShuffle = !PreferenceManager.getDefaultSharedPreferences(owner).getBoolean("album_show_shuffle",
					true);
			PreferenceManager.getDefaultSharedPreferences(owner).edit().putBoolean("album_show_shuffle", showShuffle)
					.commit();
			if (owner.adapter != null) {
				FragmentActivity context = owner.adapter.activity;
				// The value just committed is read back through the adapter's own activity; if
				// that activity is null, the shuffle button is treated as hidden.
				owner.adapter.showShuffle = context != null ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						"album_show_shuffle", true) : false;
				owner.adapter.notifyDataSetChanged();
			}
			return true;
		default:
			ActivityLauncher.launchForAlbum(owner, owner.album);
			return true;
		}
	}
}
