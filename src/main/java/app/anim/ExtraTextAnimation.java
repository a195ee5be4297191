/*
 * A one-shot Runnable: each run stores mode, refills the text for the playing track, and animates
 * the text back to full alpha and scale over 100 ms.
 */
package app.anim;

import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.library.LibraryHelper;
import app.ui5.NowPlayingFragment;

/**
 * Runs when the extra info text has faded out: stores the new mode, fills the text for it and
 * fades the text back in.
 */
public final class ExtraTextAnimation implements Runnable {
	public final FragmentActivity activity;
	public final int mode;
	public final TextView view;

	public ExtraTextAnimation(FragmentActivity activity, int mode, TextView view) {
		this.activity = activity;
		this.mode = mode;
		this.view = view;
	}

	@Override
	public final void run() {
		// Without an activity there is nothing to store into or read from, so the view stays as
		// the fade-out left it.
		if (activity == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putInt("nowplaying_extra_track_type", mode).apply();
		NowPlayingFragment.updateExtraText(activity, view, mode, LibraryHelper.getNowPlayingTrack(activity), null);
		view.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(100L).start();
	}
}
