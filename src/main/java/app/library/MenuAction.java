/*
 * Pairs an action kind with a menu label and a handler for a library item. Kind 0 blacklists a
 * folder, 1 opens track info, 2 asks to delete a track, and any other kind shares the track. The
 * item is cast to FolderItem for kind 0 and to Track otherwise, so a mismatched item throws
 * ClassCastException.
 */
package app.library;

import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import app.data.BlacklistDatabase;
import app.media.FolderItem;
import app.media.Track;

public final class MenuAction implements ItemActionCallback {
	
	public final int kind;

	public MenuAction(int kind) {
		this.kind = kind;
	}
	
	@Override
	public void onItemAction(FragmentActivity activity, Object item) {
		
		switch (this.kind) {
		case 0:
			FolderItem folder = (FolderItem) item;
			// With no database, no path is stored, but the cache is still cleared and the
			// result completed.
			BlacklistDatabase db = BlacklistDatabase.getInstance(activity);
			if (db != null) {
				db.addPath(folder.path);
				BlacklistDatabase.setFolderBlacklisted(activity, folder.path, true);
				// Cancels queued messages so only the blacklist notice shows.
				Crouton.cancelAllCroutons();
				Crouton.makeText(activity,
						activity.getString(R.string.Blacklisting_X_added, folder.title),
								Style.QUICKREMOVE).show();
				Prefs.refreshTheme(activity);
				MediaDialogs.showEnableBlacklistingDialog(activity);
			}
			// Runs whether or not the database was available, so the library cache is cleared and
			// the result completed either way.
			LibraryHelper.clearLibraryCache();
			ActivityLauncher.completeResult(activity);
			return;
		case 1:
			MediaDialogs.showMediaInfoFragment(activity, (Track) item);
			return;
		case 2:
			MediaDialogs.showDeleteDialog(activity, (Track) item);
			return;
		default:
			LibraryHelper.shareTrack(activity, (Track) item);
			return;
		}
	}
	
	@Override
	public int getItemCount() {

		switch (this.kind) {
		case 0:
			return R.string.add_to_blacklist;
		case 1:
			return R.string.Edit;
		case 2:
			return R.string.Delete;
		default:
			return R.string.Share;
		}
	}
}
