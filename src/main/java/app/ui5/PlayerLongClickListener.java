/*
 * Long-press handler for the now-playing screen. Action 0 opens the lyrics dialog for the current
 * track. Any other action flips the volume bar's auto-hide flag, animates the bar to match, saves
 * the flag and shows a toast.
 */
package app.ui5;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixvivio.bpcommon.util.BPUtils;

import app.library.LibraryHelper;
import app.media.Track;
import app.ui2.LyricsDialogFragment;

public final class PlayerLongClickListener implements View.OnLongClickListener {
	public PlayerLongClickListener(NowPlayingFragment player, int action) {
		this.action = action;
		this.player = player;
	}

	public final int action;
	public final NowPlayingFragment player;

	@Override
	public final boolean onLongClick(View v) {
		switch (this.action) {
		case 0:
			Fragment frag = this.player;
			Track track1 = LibraryHelper
					.getNowPlayingTrack(frag
							.getActivity());
			LyricsDialogFragment.show2(frag.getActivity(),
					track1);
			return true;
		default:
			// The flag is flipped first so the animation, the saved preference and the toast all
			// use the new value.
			this.player.volumeAutoHide = !this.player.volumeAutoHide;
			if (this.player.volumeSeekBar != null) {
				if (this.player.volumeAutoHide) {
					// Hiding fades the bar to transparent and collapses it vertically over 300 ms,
					// and showing reverses this; with no bar only the animation is skipped, and
					// the preference is still saved.
					this.player.volumeSeekBar.animate().setStartDelay(0).alpha(0)
							.scaleY(0).setDuration(300).start();
				} else {
					this.player.volumeSeekBar.animate().setStartDelay(0).alpha(1).scaleY(
							1).setDuration(300).start();
				}
			}
			PreferenceManager.getDefaultSharedPreferences(this.player
					.getActivity()).edit().putBoolean("volume_auto_hide",
					this.player.volumeAutoHide).apply();
			BPUtils.showToast(this.player.getActivity(),
					this.player.volumeAutoHide ? "Autohide ON"
							: "Autohide OFF", Toast.LENGTH_SHORT);
			return true;

		}
	}
}
