/*
 * Plays a fixed track list when tapped: mode 0 passes false as playTrackList's third argument, and
 * every other mode passes true.
 */
package app.ui5;

import android.view.View;

import app.library.LibraryHelper;

import java.util.List;

public final class PlayListClickListener implements View.OnClickListener {

	public final int mode;
	public final PlayNowFragment fragment;
	public final List tracks;

	public PlayListClickListener(PlayNowFragment fragment, List tracks, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.tracks = tracks;
	}

	@Override
	public void onClick(View v) {
		// noinspection unchecked
		switch (mode) {
			case 0:
				LibraryHelper.playTrackList(fragment.getActivity(), tracks, false);
				break;
			default:
				LibraryHelper.playTrackList(fragment.getActivity(), tracks, true);
				break;
		}

	}
}
