/*
 * Cancels the scroll so every page stays in place, and fades each out linearly with its distance
 * from the centre.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Fade" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class FadeTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// The page keeps still and cross-fades with its neighbour.
		page.setTranslationX(-page.getWidth() * position);
		// At position ±0.5 alpha is 0.5; from ±1 outward it is clamped to 0.
		page.setAlpha(Math.max(0, 1 - Math.abs(position)));
	}
}
