/*
 * Handles a click in a track's option dialog. Positions 0 to 6 map to fixed actions on the
 * selected track through PlaybackController, LibraryQueries, ActivityLauncher and MediaDialogs.
 * Later rows are dispatched by comparing the clicked row's text to the five labels given at
 * construction.
 */
package app.library;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import app.data.LibraryDatabase;
import app.media.Track;

public final class ItemMenuListener implements DialogInterface.OnClickListener {
	public final ArrayList items;
	public final Track selectedItem;
	public final FragmentActivity activity;
	public final boolean useAlternate;
	public final String editLabel;
	public final String shareLabel;
	public final String playLabel;
	public final String addLabel;
	public final String deleteLabel;

	public ItemMenuListener(ArrayList items, Track selectedTrack, FragmentActivity activity, 
			boolean alternate, String editLabel, String shareLabel, String playLabel, String addLabel, String deleteLabel) {
		this.items = items;
		this.selectedItem = selectedTrack;
		this.activity = activity;
		this.useAlternate = alternate;
		this.editLabel = editLabel;
		this.shareLabel = shareLabel;
		this.playLabel = playLabel;
		this.addLabel = addLabel;
		this.deleteLabel = deleteLabel;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This runs for every click, so items must hold a String at each position, fixed rows
		// included.
		String str = (String) this.items.get(which);
		final Track t = this.selectedItem;
		final FragmentActivity context = this.activity;
		// The queue's menu for an upcoming track. Play: jump to the track and start playback.
		// A track no longer in the queue shows an error instead.
		if (which == 0) {
			PlaybackController controller = PlaybackController.instance;
			if (controller.jumpTo(t)) {
				controller.play();
			} else {
				// Pending croutons are cancelled first, so the error shows at once.
				Crouton.cancelAllCroutons();
				Crouton.makeText(context, R.string.Error_unknown, Style.ALERT).show();
			}
		} else if (which == 1) {
			PlaybackController controller = PlaybackController.instance;
			// Play next: moves the track to the head of the upcoming queue.
			if (controller.removeUpcoming(t)) {
				controller.playNext(t);
			} else {
				Crouton.cancelAllCroutons();
				Crouton.makeText(context, R.string.Error_unknown, Style.ALERT).show();
			}
		} else if (which == 2) {
			// Remove from the upcoming queue; if the track wasn't there, the error shows instead.
			if (!PlaybackController.instance.removeUpcoming(t)) {
				Crouton.cancelAllCroutons();
				Crouton.makeText(context, R.string.Error_unknown, Style.ALERT).show();
			}
		} else if (which == 3) {
			// useAlternate decides whether position 3 removes the track from favorites or adds it.
			if(this.useAlternate) {
				LibraryQueries.removeFromFavorites(context, t);
			} else {
				LibraryQueries.addTrackToFavorites(context, t);
			}
		} else if (which == 4) {
			ActivityLauncher.showAlbum(t.albumId, context);
		} else if (which == 5) {
			ActivityLauncher.showArtistByName(t.artist, context);
		} else if (which == 6) {
			MediaDialogs.showAddToPlaylistDialog(context, t);
		} else if (str.equals(editLabel)) {
			MediaDialogs.showMediaInfoFragment(context, t);
		} else if (str.equals(shareLabel)) {
			// The album comes from LibraryDatabase when it is enabled, otherwise from
			// LibraryQueries; the playLabel branch makes the same choice.
			if (LibraryDatabase.isEnabled(context)) {
				MediaDialogs.downloadAlbumArt(LibraryDatabase.getAlbum(context, t.albumId), context);
			} else {
				MediaDialogs.downloadAlbumArt(LibraryQueries.getAlbumById(context, t.albumId), context);
			}
		} else if (str.equals(this.playLabel)) {
			if (LibraryDatabase.isEnabled(context)) {
				ActivityLauncher.launchAlbumArtSettings(context, LibraryDatabase.getAlbum(context, t.albumId));
			} else {
				ActivityLauncher.launchAlbumArtSettings(context, LibraryQueries.getAlbumById(context, t.albumId));
			}
		} else if (str.equals(this.addLabel)) {
			LibraryHelper.shareTrack(context, t);
		} else if (str.equals(this.deleteLabel)) {
			MediaDialogs.showDeleteDialog(context, t);
		}
	}
}
