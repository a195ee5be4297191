/*
 * Click handler that opens the artist screen for its stored ArtistItem, using the activity of the
 * given PlayNowFragment.
 */
package app.ui5;

import android.view.View;

import app.library.ActivityLauncher;
import app.media.ArtistItem;

public final class ActionClickListener2 implements View.OnClickListener {
	public final ArtistItem item;

	public final PlayNowFragment fragment;
	public final int mode;

	public ActionClickListener2(PlayNowFragment fragment, ArtistItem artistItem, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.item = artistItem;
	}

	@Override
	public void onClick(View paramView) {
		// Modes 0, 1 and every other value make the same showArtist call, so mode never changes
		// the result.
		switch (this.mode) {
		default:
			ActivityLauncher.showArtist(fragment.getActivity(), this.item);
			return;
		case 0:
			ActivityLauncher.showArtist(fragment.getActivity(), this.item);
			return;
		case 1:
			ActivityLauncher.showArtist(fragment.getActivity(), this.item);
			return;
		}
	}
}
