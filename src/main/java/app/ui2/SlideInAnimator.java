/*
 * ViewAnimator that fades a view in while sliding it horizontally to rest, taking 250 ms for a
 * long animation and 170 ms otherwise.
 */
package app.ui2;

import android.view.View;

public final class SlideInAnimator implements ViewAnimator {

	public final int duration;
	public final boolean fromRight;

	public SlideInAnimator(boolean longAnimation, boolean fromRight) {
		this.duration = longAnimation ? 250 : 170;
		this.fromRight = fromRight;
	}
	
	@Override
	public final void animateIn(View v) {
		v.setAlpha(0f);
		
		// The offset is 7% of the current width, so a 400px view starts 28px away; a view not yet
		// measured has width 0 and only fades.
		final float startTranslation = v.getWidth() * 0.07f;
		v.setTranslationX(fromRight ? -startTranslation : startTranslation);
		v.animate().alpha(1f).translationX(0).setDuration(duration).start();
	
	}

	/**
	 * Fixed variant with an 8% offset on the negative side and 200 ms.
	 */
	public static final void fadeSlideIn(View v) {
		v.setAlpha(0f);
		final float startTranslation = v.getWidth() * 0.08f;
		v.setTranslationX(-startTranslation);
		v.animate().alpha(1f).translationX(0).setDuration(200).start();
	
	}
}
