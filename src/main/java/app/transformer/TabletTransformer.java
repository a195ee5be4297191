/*
 * Tilts pages about a vertical axis through their top centre, 30 degrees per page of offset, with
 * left and right pages turned opposite ways.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Tablet" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class TabletTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		// Example: position -0.5 gives 15 degrees and position 0.5 gives -15.
		final float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);
		page.setTranslationX(0);
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(0);
		page.setRotationY(rotation);
	}
}
