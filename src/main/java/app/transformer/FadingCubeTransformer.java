/*
 * Turns pages on their inner edge by 90 degrees per page of offset while fading them linearly with
 * distance.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Fading Cube" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class FadingCubeTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(90f * position);
		// A page one full page away is edge-on and transparent; alpha is clamped at 0 beyond that.
		page.setAlpha(Math.max(0, 1 - Math.abs(position)));
	}
}
