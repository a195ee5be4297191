/*
 * Holds the shared color and gradient state for a page-title strip bound to a ViewPager, and
 * leaves scrolling, titles, clicks and color refresh to subclasses. setActionbarColor derives
 * secondaryColor, textColor and isDark from one background color and, on sdkAtLeast22, rebuilds
 * the edge-fade bitmaps. setDrawLeft and setDrawRight switch those fades, and setDrawRight also
 * recomputes textColor. updatePaintColor then blends textColor and secondaryColor into a caller's
 * Paint by a fraction, switching to alpha-only fades when the right fade is off on sdkAtLeast22.
 * The pager reference is cleared on detach, so it stays null until setViewPager is called again.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.List;

/**
 * Base view for a page indicator that follows a {@link ViewPager} and colors its titles from the action bar color.
 */
public abstract class AbstractPageIndicator extends View {
	
	public ViewPager viewPager;
    public int secondaryColor = 0xFFFFFFFF;
    public float startProgress, endProgress;
    public int textColor = 0xFF2B2B2B;
    public Bitmap rightGradientBitmap, leftGradientBitmap;
    /**
     * setActionbarColor sets this true when the action bar color is not dark; updatePaintColor
     * branches on it.
     */
    public boolean isDark = false;
    public int backgroundColor = Color.BLACK;
    
    @Override
    public final void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	viewPager = null;
    }
    
    public abstract void onPageScrolled(int i, float f);
    
    public abstract void setOnHeaderClickListener(HeaderClickListener listener);
	
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public abstract void setPageList(List<String> pageTitles);

	public abstract void refreshColors();

	public boolean drawLeft = false;
	public boolean drawRight = true;

	public AbstractPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Static, so one Paint is shared by every indicator instance.
	 */
	public static final Paint sPaint = new Paint();
	/**
	 * This class writes only bottom, and only on sdkAtLeast22.
	 */
	public final Rect bounds = new Rect();

	public void setActionbarColor(int actionBarColor) {
		// textColor comes from addColors on a dark bar and from subtractColors on a light one,
		// which matches the drawRight branch of setDrawRight.
		if (AccentColorUtils.isDarkColor(actionBarColor)) {
			secondaryColor = 0xFFFFFFFF;
			textColor = AccentColorUtils.addColors(actionBarColor, 0x232323);
			isDark = false;
		} else {
			secondaryColor = 0x040404;
			textColor = AccentColorUtils.subtractColors(actionBarColor, 0x2C2C2C);
			isDark = true;
		}
		backgroundColor = actionBarColor;
		// Gradients are rebuilt only on sdkAtLeast22, so on older API levels the bitmaps keep
		// their earlier value, or null if nothing built them.
		if (BPUtils.sdkAtLeast22) {
			buildRightGradient();
			buildLeftGradient();
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (BPUtils.sdkAtLeast22) {
			bounds.bottom = getHeight();
		}
	}

	/**
	 * Sets a gradient to the left side of this view for visually pleasant
	 * transition to the background.
	 */
	public void setDrawLeft(boolean drawLeft) {
		// Unlike setDrawRight, the flag is stored on every API level; turning it off keeps the old
		// leftGradientBitmap.
		this.drawLeft = drawLeft;
		if (drawLeft) {
			buildLeftGradient();
		}
	}

	/**
	 * Sets a gradient to the right side of this view for visually pleasant
	 * transition to the background and updates the text color to match.
	 */
	public void setDrawRight(boolean drawRight) {

		// Below sdkAtLeast22 the call does nothing, so drawRight keeps its default true and
		// textColor is untouched.
		if (BPUtils.sdkAtLeast22) {

			this.drawRight = drawRight;

			if (drawRight) {
				buildRightGradient();
			}

			// With the right fade off, textColor is derived from secondaryColor through withAlpha,
			// with 0 on a dark background and 155 on a light one; with the fade on, it returns to
			// the value setActionbarColor chose.
			if (!drawRight) {
				if (AccentColorUtils.isDarkColor(backgroundColor)) {
					textColor = AccentColorUtils.withAlpha(0, secondaryColor);
				} else {
					textColor = AccentColorUtils.withAlpha(155, secondaryColor);
				}
			} else {
				if (AccentColorUtils.isDarkColor(backgroundColor)) {
					textColor = AccentColorUtils.addColors(backgroundColor, 0x232323);
				} else {
					textColor = AccentColorUtils.subtractColors(backgroundColor, 0x2C2C2C);
				}
			}
		}
	}

	/**
	 * paramFloat is the blend fraction, meant to run from 0 to 1, and colorAlpha picks the
	 * direction of the blend. When isDark is false, colorAlpha moves from textColor toward
	 * secondaryColor, and the reverse happens otherwise: textR 43, secondaryR 255 and paramFloat
	 * 0.25 give 43 + 212 × 0.25 = 96. The caller's paint is changed in place.
	 */
	public final void updatePaintColor(Paint paint, float paramFloat, boolean colorAlpha) {

		final int secondaryR, secondaryG, secondaryB;
		final int textR, textG, textB;
		
		int fromAlphaSecondary = 0, toAlphaSecondary = 0;

		// Alpha-only mode applies only when the right fade is off on sdkAtLeast22; the paint then
		// takes fixed channels from secondaryColor and only its alpha varies.
		final boolean alphaSupport = BPUtils.sdkAtLeast22 && !drawRight;
		
		textR = Color.red(textColor);
		textG = Color.green(textColor);
		textB = Color.blue(textColor);
		
		if (alphaSupport) {
			// As paramFloat goes from 0 to 1, fromAlphaSecondary rises from 40 to 250 and
			// toAlphaSecondary falls from 255 to 40; at 0.5 they are 145 and 147, since 147.5 is
			// truncated.
			fromAlphaSecondary = (int) (40 + 210 * paramFloat);
			toAlphaSecondary = (int) (255 - 215 * paramFloat);
		}

		secondaryR = Color.red(secondaryColor);
		secondaryG = Color.green(secondaryColor);
		secondaryB = Color.blue(secondaryColor);

		int newColor;

		if (isDark) {
			if (!colorAlpha) {
				int newR = (int) (secondaryR + (textR + secondaryR) * paramFloat);
				int newG = (int) (secondaryG + (textG + secondaryG) * paramFloat);
				int newB = (int) (secondaryB + (textB + secondaryB) * paramFloat);
				if (alphaSupport) {
					paint.setColor(Color.argb(toAlphaSecondary, secondaryR, secondaryG, secondaryB));
				} else {
					newColor = Color.rgb(newR, newG, newB);
					paint.setColor(newColor);
				}
			} else {
				int newR = (int) (textR - (textR + secondaryR) * paramFloat);
				int newG = (int) (textG - (secondaryG + textG) * paramFloat);
				int newB = (int) (textB - (secondaryB + textB) * paramFloat);
				if (alphaSupport) {
					paint.setColor(Color.argb(fromAlphaSecondary, secondaryR,
							secondaryR, secondaryR));
				} else {
					// Each channel is floored at 0 because the subtraction can go below zero as
					// paramFloat grows.
					newColor = Color.rgb(Math.max(newR, 0), Math.max(newG, 0),
							Math.max(newB, 0));
					paint.setColor(newColor);
				}
			}
		} else {
			if (colorAlpha) {
				int newR = (int) (textR + (secondaryR - textR) * paramFloat);
				int newG = (int) (textG + (secondaryG - textG) * paramFloat);
				int newB = (int) (textB + (secondaryB - textB) * paramFloat);
				if (alphaSupport) {
					paint.setColor(Color.argb(fromAlphaSecondary, secondaryR,
							secondaryR, secondaryR));
				} else {
					newColor = Color.rgb(newR, newG, newB);
					paint.setColor(newColor);
				}
			} else {
				int newR = (int) (secondaryR - (secondaryR - textR) * paramFloat);
				int newG = (int) (secondaryG - (secondaryG - textG) * paramFloat);
				int newB = (int) (secondaryB - (secondaryB - textB) * paramFloat);
				if (alphaSupport) {
					paint.setColor(Color.argb(toAlphaSecondary, secondaryR, secondaryG, secondaryB));
				} else {
					newColor = Color.rgb(newR, newG, newB);
					paint.setColor(newColor);
				}
			}
		}
	}
	
	/**
	 * Renders an 18dp by 1px strip whose shader runs from opaque backgroundColor at x = width to a
	 * transparent copy at x = 0, so the strip is solid at its right end; every call allocates a
	 * new bitmap for rightGradientBitmap.
	 */
	public final void buildRightGradient() {

		Shader gradientShader;
		
		final int width = BPUtils.dpToPixelsInt(getContext(), 18);
		final int startColor = backgroundColor;
		// Same RGB with alpha 0, so the fade blends to transparent instead of toward black.
		final int toColor = Color.argb(0, Color.red(backgroundColor),
				Color.green(backgroundColor), Color.blue(backgroundColor));

		gradientShader = new LinearGradient(width, 0, 0, 0, startColor,
				toColor, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setDither(true);
		paint.setShader(gradientShader);

		Bitmap bitmap = Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, width, 1, paint);
		rightGradientBitmap = bitmap;
	}
	
	/**
	 * Mirror of buildRightGradient, transparent at x = width and opaque at x = 0; it does nothing
	 * unless drawLeft is already true.
	 */
	public final void buildLeftGradient() {
		if (drawLeft) {
			Shader gradientShader;

			final int width = BPUtils.dpToPixelsInt(getContext(), 18);
			final int startColor = Color
					.argb(0, Color.red(backgroundColor),
							Color.green(backgroundColor),
							Color.blue(backgroundColor));
			final int toColor = backgroundColor;

			gradientShader = new LinearGradient(width, 0, 0, 0, startColor,
					toColor, Shader.TileMode.CLAMP);

			Paint paint = new Paint();
			paint.setDither(true);
			paint.setShader(gradientShader);

			Bitmap bitmap = Bitmap.createBitmap(width, 1,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawRect(0, 0, width, 1, paint);
			leftGradientBitmap = bitmap;
		}
	}

}
