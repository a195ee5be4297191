/*
 * Shrinks and fades a page leaving to the left while holding it in place, and keeps every other
 * page at its normal size, position and opacity.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Cards" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class CardsTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// The leaving page stays in place and shrinks under the incoming one.
		if (position < 0 && position > -1) {
			// Example: at position -0.5 the scale is 0.85 + 0.15 × 0.5 = 0.925 and alpha 0.5; near
			// -1 the page is at 0.85 and almost transparent.
			final float scale = 0.85f + 0.15f * (1 + position);
			page.setTranslationX(-page.getWidth() * position);
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setAlpha(1 + position);
		} else {
			// Resetting here keeps a page that swiped back from the left range from keeping its
			// last scale and alpha.
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setAlpha(1);
		}
	}
}
