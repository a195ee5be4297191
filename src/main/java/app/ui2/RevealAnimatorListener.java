package app.ui2;

import android.animation.Animator;

/**
 * Finishes a reveal animation on the view unless the animation was cancelled.
 */
public final class RevealAnimatorListener implements Animator.AnimatorListener {

	// 1 = reveal in, 2 = reveal out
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
			this.view.revealProgress = 0;
			if (animationType == 1) {
				this.view.onRevealIn();
			} else if (animationType == 2) {
				this.view.onRevealOut();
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
