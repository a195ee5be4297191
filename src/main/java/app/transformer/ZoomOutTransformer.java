/*
 * Shrinks pages about their centre by 15 percent per page of offset and fades them toward half
 * opacity at the edges.
 */
package app.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * "Zoom-Out" page scroll effect. position is the page offset from the centre: 0 shown, -1 left, 1 right.
 */
public final class ZoomOutTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		final float scale = 1 + Math.abs(position) * -0.15f;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		// Pages more than one page away are hidden; at position 0.5 alpha is 0.75 and scale 0.925.
		page.setAlpha(position < -1 || position > 1 ? 0 : 1 - Math.abs(position) * 0.5f);
	}
}
