/*
 * Menu action that casts the item to Track and passes it to the supplied RemoveListener, labelled
 * with the remove-from-playlist string.
 */
package app.library;

import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import app.media.Track;

public final class RemoveAction implements ItemActionCallback {
	
	public final RemoveListener listener;

	public RemoveAction(RemoveListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onItemAction(FragmentActivity activity, Object item) {
		Track track = (Track) item;
		listener.onRemove(track);
	}
	
	@Override
	public int getItemCount() {
		return R.string.remove_from_playlist;
	}
}
