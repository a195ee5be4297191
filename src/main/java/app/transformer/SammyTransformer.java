/*
 * Slides pages at half the scroll speed so neighbours overlap, fading each linearly with distance
 * from the centre.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Sammy style" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class SammyTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// Pages overlap and slide at half speed, the outgoing one fading.
		page.setTranslationX(-page.getWidth() * position * 0.5f);
		page.setAlpha(Math.max(0, 1 - Math.abs(position)));
	}
}
