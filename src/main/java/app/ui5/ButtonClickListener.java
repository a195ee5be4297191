/*
 * Click handler for one album shown by a PlayNowFragment: mode 0 plays the album, and modes 1, 2
 * or any other value open its details screen.
 */
package app.ui5;

import android.view.View;

import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.media.Album;

public final class ButtonClickListener implements View.OnClickListener {
	public final Album item;

	public final PlayNowFragment fragment;
	public final int mode;

	public ButtonClickListener(PlayNowFragment fragment, Album album, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.item = album;
	}

	@Override
	public void onClick(View paramView) {
		switch (this.mode) {
		// default is written first but still only catches values other than 0, 1 and 2.
		default:
			ActivityLauncher.showAlbumDetails(fragment.getActivity(), this.item);
			return;
		case 0:
			LibraryQueries.playAlbum(fragment.getActivity(), this.item);
			return;
		case 1:
			ActivityLauncher.showAlbumDetails(fragment.getActivity(), this.item);
			return;
		case 2:
			ActivityLauncher.showAlbumDetails(fragment.getActivity(), this.item);
			return;
		}
	}
}
