/*
 * Runnable posted on the now-playing fragment's handler, where the action code picks one of four
 * jobs. Action 0 is a refresh tick that queues two runnables, action 1 moves the seek bar and the
 * lyrics highlight, and actions 2 and above repeat forward or backward seeks while a long press
 * lasts. Work is rescheduled only while the fragment isActive, so these loops end once it becomes
 * inactive; the seek loops also end once longPressSeeking is cleared.
 */
package app.ui5;

import android.content.Context;
import android.os.Vibrator;

import com.ixvivio.bpcommon.util.BPUtils;

import app.library.PlaybackController;

public final class PlayerTickTask implements Runnable {
	public PlayerTickTask(NowPlayingFragment player, int action) {
		this.action = action;
		this.player = player;
	}

	public final int action;
	public final NowPlayingFragment player;

	@Override
	public final void run() {
		switch (this.action) {
		case 0:
			this.player.updateSeekTime();
			if (this.player.isActive) {
				// Requeues both runnables, 500 ms and 250 ms ahead, but only while the fragment is
				// active.
				this.player.handler.postDelayed(
						this.player.delayedRunnable, 500);
				this.player.handler.postDelayed(this.player.updateRunnable,
						250);
			}
			return;
		case 1:
			// The seek bar is left alone while the user holds it, so the thumb does not jump under
			// the finger.
			if (this.player.seekBar.isPressed() == false) {
				this.player.setSeekProgress(PlaybackController.instance.getPosition());
			}
			this.player.loadLyricsHighlight();
			return;
		case 2:
			if (this.player.longPressSeeking) {
				PlaybackController controller = PlaybackController.instance;
				controller.seekForward();
				int position = controller.getPosition();
				// Positions above this threshold are treated as unusable: the time label shows
				// formatTime(-1) and invalidDuration is set.
				if (position > 1964000000) {
					this.player.playedTimeText
							.setText(NowPlayingFragment.formatTime(-1));
					this.player.invalidDuration = true;
				} else {
					this.player.playedTimeText
							.setText(NowPlayingFragment.formatTime(position));
				}
				this.player.setSeekProgress(position);
				if (this.player.isActive) {
					// Each repeat shortens the delay by 40 ms while it is above 100, so the seek
					// speeds up: from 220 it goes 180, 140, 100 and then stays; from 130 it goes
					// to 90 and stays.
					if (this.player.seekDelay > 100) {
						this.player.seekDelay = this.player.seekDelay - 40;
					}
					this.player.handler.postDelayed(
							this.player.seekForwardRunnable,
							this.player.seekDelay);
					try {
						// The vibrator is looked up once and cached; any failure is reported
						// instead of thrown, and the next seek step has already been queued.
						if (this.player.vibrator == null) {
							this.player.vibrator = ((Vibrator) this.player
									.getActivity().getSystemService(
											Context.VIBRATOR_SERVICE));
						}
						this.player.vibrator.vibrate(3);
					} catch (Exception e) {
						BPUtils.reportError(e);
					}
				}
			}
			return;
		// Backward version of the forward seek loop, with its own position threshold and a 2 ms
		// vibration pulse.
		default:
			if (this.player.longPressSeeking) {
				PlaybackController controller = PlaybackController.instance;
				controller.seekBackward();
				int position = controller.getPosition();
				if (position > 1964800000) {
					this.player.playedTimeText
							.setText(NowPlayingFragment.formatTime(-1));
					this.player.invalidDuration = true;
				} else {
					this.player.playedTimeText
							.setText(NowPlayingFragment.formatTime(position));
				}
				this.player.setSeekProgress(position);
				if (this.player.isActive) {
					if (this.player.seekDelay > 100) {
						this.player.seekDelay = this.player.seekDelay - 40;
					}
					this.player.handler.postDelayed(
							this.player.seekBackRunnable,
							this.player.seekDelay);
					try {
						if (this.player.vibrator == null) {
							this.player.vibrator = ((Vibrator) this.player
									.getActivity().getSystemService(
											Context.VIBRATOR_SERVICE));
						}
						this.player.vibrator.vibrate(2);
					} catch (Exception e) {
						BPUtils.reportError(e);
					}
				}
			}
			return;
		}
	}
}
