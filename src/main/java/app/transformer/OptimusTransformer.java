/*
 * Swings pages like a pendulum about the middle of their bottom edge, tilting 15 degrees per page
 * of offset and fading as they move away.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Optimus" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class OptimusTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// The page rotates around its bottom edge as it leaves.
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight());
		page.setRotation(-15f * position);
		// Alpha is 0.5 at ±1 and reaches 0 only at ±2, so a neighbour stays half visible.
		page.setAlpha(Math.max(0, 1 - Math.abs(position) * 0.5f));
	}
}
