/*
 * Drives a stepped volume ramp on a PlaybackController from a CountDownTimer. Each tick raises a
 * pair of levels toward the owner's target volumes and lowers the owner's saved volumes. The
 * finish callback then settles the player pair. The mode picks the tick and finish routines, and
 * mode 0 and any value other than 1 run the same steps. Every step holds owner.lock, so it is
 * ordered with other code on that lock, and ticks change nothing while the owner is paused or
 * stopped.
 */
package app.library;

import android.os.CountDownTimer;

import androidx.media3.common.Player;

public final class FadeTimer extends CountDownTimer {

	public final PlaybackController owner;

	/**
	 * Levels being ramped, both starting at zero; X is passed to applyVolume as the left level and
	 * Y as the right.
	 */
	public float currentY;
	public float currentX;

	/**
	 * Added to currentX on each tick, while offsetX is taken from owner.savedLeftVolume on each
	 * tick after the first; the Y pair does the same for the right side.
	 */
	public final float stepX;
	public final float offsetX;

	public final float stepY;
	public final float offsetY;

	public final int mode;

	// the first tick advances the volume by two steps
	public boolean first;

	public FadeTimer(PlaybackController owner, long durationMs, long pMs,
			  float stepX, float stepY,
			  float offsetX, float offsetY,
			  int mode) {
		super(durationMs, pMs);
		currentY = 0.0F;
		currentX = 0.0F;
		first = true;
		this.mode = mode;
		this.owner = owner;
		this.stepX = stepX;
		this.stepY = stepY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * With playerState 3 the ExoPlayer pair is used, and Player.setVolume takes one level, so only
	 * volumeLeft is applied. Otherwise both MediaPlayers must exist. In either case the next
	 * player is halted and set to the target level before updateState runs.
	 */
	private void finishFade() {
		synchronized (owner.lock) {
			if (owner.playerState == 3) {
				Player mainPlayer = owner.exoPlayer;
				if (mainPlayer != null && owner.nextExoPlayer != null) {
					mainPlayer.setVolume(owner.volumeLeft);
					owner.nextExoPlayer.setPlayWhenReady(false);
					owner.nextExoPlayer.setVolume(owner.volumeLeft);
				}
			} else {
				// With either MediaPlayer missing, no volume or player is touched, but updateState
				// still runs before the early return.
				if (owner.mediaPlayer == null || owner.nextMediaPlayer == null) {
					owner.updateState();
					return;
				}
				owner.mediaPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
				owner.nextMediaPlayer.stop();
				owner.nextMediaPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
			}
			owner.updateState();
		}
	}

	/**
	 * Unlike finishFade, this skips all player changes when the owner is paused or stopped, yet
	 * updateState still runs; on the active path it stops the next player and passes the target
	 * volumes to updatePosition.
	 */
	private void finishSlide() {
		synchronized (owner.lock) {
			boolean isPaused = owner.isPaused();
			if (!isPaused) {
				boolean isStopped = owner.isStopped();
				if (!isStopped) {
					owner.applyVolume(owner.volumeLeft, owner.volumeRight);
					if (owner.playerState != 3) {
						owner.nextMediaPlayer.stop();
					} else {
						owner.nextExoPlayer.stop();
					}
					owner.updatePosition(owner.volumeLeft, owner.volumeRight);
				}
			}
			owner.updateState();
		}
	}

	/**
	 * Raises currentX and currentY by one step each (two on the first tick) and applies them,
	 * falling back to the full targets once either passes its target; for example stepX 0.25
	 * toward volumeLeft 1.0 gives 0.5, 0.75, 1.0, then 1.25, which is replaced by 1.0.
	 */
	private void tickFade(long untilFinished) {
		synchronized (this.owner.lock) {
			boolean isPaused = this.owner.isPaused();
			if (!isPaused) {
				boolean isStopped = this.owner.isStopped();
				if (!isStopped) {
					// The flag is cleared only inside the active path, so a paused or stopped tick
					// never uses up the double step.
					if (this.first) {
						this.first = false;
						float startX = this.currentX;
						float step = this.stepX;
						float startY = this.currentY;
						this.currentX = startX + step + step;
						this.currentY = startY + this.stepY + this.stepY;
					} else {
						// The saved volumes shrink only from the second tick on, so over n active
						// ticks they drop by n-1 offsets.
						this.owner.savedLeftVolume -= this.offsetX;
						this.owner.savedRightVolume -= this.offsetY;
						this.currentX += this.stepX;
						this.currentY += this.stepY;
					}
					float lx = this.currentX;
					float ly = this.currentY;
					boolean outX = lx > this.owner.volumeLeft;
					// If either channel overshoots, both channels are set to their targets.
					if (!outX && !(ly > this.owner.volumeRight)) {
						this.owner.applyVolume(lx, ly);
					} else {
						this.owner.applyVolume(this.owner.volumeLeft, this.owner.volumeRight);
					}
					this.owner.updatePosition(this.owner.savedLeftVolume, this.owner.savedRightVolume);
				}
			}
		}
	}

	/**
	 * Same ramp as tickFade, run for mode 1.
	 */
	private void tickSlide(long untilFinished) {
		synchronized (this.owner.lock) {
			boolean isPaused = this.owner.isPaused();
			if (!isPaused) {
				boolean isStopped = this.owner.isStopped();
				if (!isStopped) {
					if (this.first) {
						this.first = false;
						float startX = this.currentX;
						float step = this.stepX;
						float startY = this.currentY;
						this.currentX = startX + step + step;
						this.currentY = startY + this.stepY + this.stepY;
					} else {
						this.owner.savedLeftVolume -= this.offsetX;
						this.owner.savedRightVolume -= this.offsetY;
						this.currentX += this.stepX;
						this.currentY += this.stepY;
					}
					float lx = this.currentX;
					float ly = this.currentY;
					boolean outX = lx > this.owner.volumeLeft;
					if (!outX && !(ly > this.owner.volumeRight)) {
						this.owner.applyVolume(lx, ly);
					} else {
						this.owner.applyVolume(this.owner.volumeLeft, this.owner.volumeRight);
					}
					this.owner.updatePosition(this.owner.savedLeftVolume, this.owner.savedRightVolume);
				}
			}
		}
	}

	@Override
	public void onFinish() {
		// Any mode other than 0 or 1 repeats the finishFade steps inline.
		switch (this.mode) {
			case 0: {
				finishFade();
				return;
			}
			case 1: {
				finishSlide();
				return;
			}
			default: {
				synchronized (this.owner.lock) {
					if (owner.playerState == 3) {
						Player mainPlayer = owner.exoPlayer;
						if (mainPlayer != null && owner.nextExoPlayer != null) {
							mainPlayer.setVolume(owner.volumeLeft);
							owner.nextExoPlayer.setPlayWhenReady(false);
							owner.nextExoPlayer.setVolume(owner.volumeLeft);
						}
					} else {
						if (owner.mediaPlayer == null || owner.nextMediaPlayer == null) {
							owner.updateState();
							return;
						}
						owner.mediaPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
						owner.nextMediaPlayer.stop();
						owner.nextMediaPlayer.setVolume(owner.volumeLeft, owner.volumeRight);
					}
					owner.updateState();
				}
				return;
			}
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		switch (this.mode) {
			case 0: {
				tickFade(millisUntilFinished);
				return;
			}
			case 1: {
				tickSlide(millisUntilFinished);
				return;
			}
			default: {
				synchronized (this.owner.lock) {
					boolean isPaused = this.owner.isPaused();
					if (!isPaused) {
						boolean isStopped = this.owner.isStopped();
						if (!isStopped) {
							if (this.first) {
								this.first = false;
								float startX = this.currentX;
								float step = this.stepX;
								float startY = this.currentY;
								this.currentX = startX + step + step;
								this.currentY = startY + this.stepY + this.stepY;
							} else {
								this.owner.savedLeftVolume -= this.offsetX;
								this.owner.savedRightVolume -= this.offsetY;
								this.currentX += this.stepX;
								this.currentY += this.stepY;
							}
							float lx = this.currentX;
							float ly = this.currentY;
							boolean outX = lx > this.owner.volumeLeft;
							if (!outX && !(ly > this.owner.volumeRight)) {
								this.owner.applyVolume(lx, ly);
							} else {
								this.owner.applyVolume(this.owner.volumeLeft, this.owner.volumeRight);
							}
							this.owner.updatePosition(this.owner.savedLeftVolume, this.owner.savedRightVolume);
						}
					}
				}
			}
		}
	}

}
