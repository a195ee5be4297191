package app.ui2;

import android.animation.Animator;

/**
 * Finishes a settle animation on the view unless it was cancelled: the offset goes back to 0
 * and a page change rotates the slots.
 */
public final class RevealAnimatorListener implements Animator.AnimatorListener {

	// Direction of the settle that is running: 1 or 2 rotate the slots when it ends, 0 snaps back
	public int animationType;
	public boolean cancelled;
	public final ArtworkView view; 

	public RevealAnimatorListener(ArtworkView view) {
		this.view = view;
		this.cancelled = false;
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Clears the cancel flag on start, so a reused listener is not blocked by an earlier
		// cancellation.
		this.cancelled = false;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// After a cancel, Animator still calls onAnimationEnd. The cancel flag keeps that call
		// from resetting progress or triggering the completion callbacks.
		if (!this.cancelled) {
			this.view.offset = 0;
			if (animationType == 1) {
				this.view.rotateSlotsForward();
			} else if (animationType == 2) {
				this.view.rotateSlotsBackward();
			}
		}

	}

	@Override
	public void onAnimationCancel(Animator animation) {
		this.cancelled = true;
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
		// NOP
	}
}
