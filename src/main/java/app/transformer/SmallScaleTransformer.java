/*
 * Shrinks pages slightly as they move away from the centre, never below 90 percent.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Small scale" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class SmallScaleTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// At position 0.5 the scale is 0.95; from one page away outward the max keeps it at 0.9.
		final float scale = Math.max(0.9f, 1 - Math.abs(position) * 0.1f);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
