/*
 * Squeezes pages horizontally toward their inner edge and half-fades them as they move off centre;
 * height is not scaled.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Morph" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class MorphTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// offset is clamped to 1, so scaleX and alpha never fall below 0.5; at position 0.4 both
		// are 0.8.
		final float offset = Math.min(Math.abs(position), 1);
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setScaleX(1 - offset * 0.5f);
		page.setAlpha(1 - offset * 0.5f);
	}
}
