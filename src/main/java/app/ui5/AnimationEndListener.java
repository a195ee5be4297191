/*
 * Reacts to the end of an animation on the now-playing screen: action 0 shows the lyrics scroll
 * view and any other action hides it, and both then ask the fragment to refresh its scrollable
 * views. Start and repeat callbacks do nothing.
 */
package app.ui5;

import android.view.animation.Animation;

public final class AnimationEndListener implements Animation.AnimationListener {
	public AnimationEndListener(NowPlayingFragment fragment, int action) {
		this.action = action;
		this.fragment = fragment;
	}

	public final int action;
	public final NowPlayingFragment fragment;

	@Override
	public final void onAnimationStart(Animation animation) {
		switch (this.action) {
		case 0:

			break;
		default:

			break;
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		switch (this.action) {
		case 0:

			break;
		default:

			break;
		}

	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		switch (this.action) {
		case 0:
			// 0 is View.VISIBLE, so the lyrics become visible only once the animation has
			// finished.
			this.fragment.lyricsScroll.setVisibility(0);
			this.fragment.scrollableViewUpdate();
			break;
		default:
			// 8 is View.GONE, so the view stops taking layout space as well as being hidden.
			this.fragment.lyricsScroll.setVisibility(8);
			fragment.scrollableViewUpdate();
			break;
		}

	}
}
