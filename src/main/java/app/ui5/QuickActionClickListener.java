package app.ui5;

import android.view.View;

import app.library.LibraryHelper;

/**
 * Click on a quick-action toolbar button. kind follows the toolbar's order of names: 0 show
 * lyrics, 1 edit lyrics, 2 favorite, 3 lyrics app, 4 search, 5 sleep timer, 6 voice play,
 * 7 equalizer, 8 artist, 9 album, 10 add to playlist, 11 edit, 12 delete, 13 video search,
 * 14 share, 15 bookmark, 16 ringtone, 17 share now playing.
 */
public final class QuickActionClickListener implements View.OnClickListener {
	/** The onQuickAction id of each kind; -1 where the toolbar handles it itself. */
	public static final int[] ACTION_IDS = {1, 12, 8, 9, 13, 10, 18, 7, 6, 5, 2, 3, 4, 16, 11, 26, -1, 19};

	public final NowPlayingFragment fragment;
	public final int kind;

	public QuickActionClickListener(NowPlayingFragment fragment, int kind) {
		this.fragment = fragment;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		if (fragment.getActivity() == null) {
			return;
		}
		if (kind == 16) {
			LibraryHelper.setAsRingtone(fragment.getActivity(), LibraryHelper.getNowPlayingTrack(fragment.getActivity()));
		} else {
			fragment.onQuickAction(ACTION_IDS[kind], -1);
		}
		if (kind == 2) {
			// The favorite label depends on the new state.
			fragment.refreshQuickActions(true);
		}
		if (fragment.quickActionsCloseOnSelect) {
			fragment.hideQuickActions(true);
		}
	}
}
