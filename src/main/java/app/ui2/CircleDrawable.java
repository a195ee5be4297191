/*
 * Draws a single anti-aliased circle, optionally over a translucent shadow offset 2dp downward,
 * and builds two-state selectors from pairs of such circles. Each instance owns its fill paint,
 * while the shadow paint is one static object shared by every instance. The static factories set
 * fillBounds and drawShadow on their circles before returning them, so those circles scale to the
 * bounds they are given and draw no shadow.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.ixvivio.bpcommon.util.BPUtils;

public final class CircleDrawable extends Drawable {
	/**
	 * Alpha of the colour passed to the constructor; setAlpha scales from this value, so repeated
	 * calls do not compound.
	 */
	public final int fillAlpha;
	public final Paint fillPaint;
	/**
	 * When true, draw sizes the circle from getBounds() with a radius of 95% of half the shorter
	 * side; when false it uses the fixed 72dp intrinsic size and 70%.
	 */
	public boolean fillBounds;
	/**
	 * Static and shared, so changing its colour or flags affects the shadow of every
	 * CircleDrawable.
	 */
	public static final Paint shadowPaint;
	public boolean drawShadow;
	public final Context context;

	static {
		Paint paint = new Paint();
		shadowPaint = paint;
		paint.setAntiAlias(true);
		shadowPaint.setColor(805306368);
	}

	public CircleDrawable(Context context, int fillColor) {
		this.fillBounds = false;
		this.drawShadow = true;
		this.context = context;
		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(fillColor);
		this.fillAlpha = Color.alpha(fillColor);
	}

	/**
	 * Returns null without a context; otherwise the pressed colour is shown for either of the two
	 * non-empty state sets and the normal colour for every other state. The fade-in is fixed at
	 * 100ms and only the fade-out uses the argument.
	 */
	public static StateListDrawable createPressSelector(Context context, int normalColor, int pressedColor, int fadeDuration) {
		if (context == null) {
			return null;
		}
		StateListDrawable res = new StateListDrawable();
		CircleDrawable pressedDrawable = new CircleDrawable(context, pressedColor);
		pressedDrawable.fillBounds = true;
		pressedDrawable.drawShadow = false;
		CircleDrawable normalDrawable = new CircleDrawable(context, normalColor);
		normalDrawable.fillBounds = true;
		normalDrawable.drawShadow = false;
		res.addState(new int[]{16842919}, pressedDrawable);
		res.addState(new int[]{16842908}, pressedDrawable);
		// An empty state set matches any state, and StateListDrawable uses the first entry that
		// matches, so this must be added last to act as the fallback.
		res.addState(new int[0], normalDrawable);
		res.setEnterFadeDuration(100);
		res.setExitFadeDuration(fadeDuration);
		return res;
	}

	/**
	 * Same state layout as createPressSelector, but the normal circle is only stroked as an
	 * outline while the pressed circle stays filled, and the fade-out is fixed at 300ms with no
	 * fade-in set.
	 */
	public static StateListDrawable createOutlineSelector(Context context, int normalColor, int pressedColor) {
		if (context == null) {
			return null;
		}
		StateListDrawable res = new StateListDrawable();
		CircleDrawable pressedDrawable = new CircleDrawable(context, pressedColor);
		pressedDrawable.fillBounds = true;
		pressedDrawable.drawShadow = false;
		CircleDrawable normalDrawable = new CircleDrawable(context, normalColor);
		normalDrawable.fillBounds = true;
		normalDrawable.drawShadow = false;
		{
			normalDrawable.fillPaint.setStyle(Paint.Style.STROKE);
			// Screens above 240 dpi get a 1dp stroke and lower densities get 2dp.
			if (context.getResources().getDisplayMetrics().densityDpi > 240) {
				normalDrawable.fillPaint.setStrokeWidth((float) BPUtils.dpToPixelsInt(context, 1));
			} else {
				normalDrawable.fillPaint.setStrokeWidth((float) BPUtils.dpToPixelsInt(context, 2));
			}
			normalDrawable.fillPaint.setStrokeJoin(Paint.Join.MITER);
			normalDrawable.fillPaint.setStrokeMiter(3.0f);
		}
		res.addState(new int[]{16842919}, pressedDrawable);
		res.addState(new int[]{16842908}, pressedDrawable);
		res.addState(new int[0], normalDrawable);
		res.setExitFadeDuration(300);
		return res;
	}

	@Override
	public final void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int intrisicHeight = this.fillBounds ? bounds.height() : getIntrinsicHeight();
		int intrisicWidth = this.fillBounds ? bounds.width() : getIntrinsicWidth();
		// Example: fillBounds with 100x60 bounds gives min 60, half 30, times 0.95 = 28.5,
		// truncated to a radius of 28.
		int radius = (int) ((this.fillBounds ? 0.95f : 0.7f) * (((float) Math.min(intrisicWidth, intrisicHeight)) / 2.0f));
		// The centre is measured from the canvas origin, not from bounds.left or bounds.top.
		int centerX = intrisicWidth / 2;
		int centerY = intrisicHeight / 2;
		if (this.drawShadow) {
			// The shadow is drawn first and shares the fill's radius, so the fill covers it except
			// for a 2dp crescent at the bottom.
			canvas.drawCircle((float) centerX, (float) (BPUtils.dpToPixelsInt(this.context, 2) + centerY), (float) radius, shadowPaint);
		}
		canvas.drawCircle((float) centerX, (float) centerY, (float) radius, this.fillPaint);
	}

	@Override
	public final void setAlpha(int alpha) {
		// Example: fillAlpha 200 and alpha 128 gives 200 * 128 / 255 = 100.4, stored as 100.
		this.fillPaint.setAlpha((int) (((float) this.fillAlpha) * (((float) alpha) / 255.0f)));
	}

	@Override
	public final int getIntrinsicHeight() {
		// Width and height are both 72dp; draw uses them only when fillBounds is false.
		return BPUtils.dpToPixelsInt(this.context, 72);
	}

	@Override
	public final int getIntrinsicWidth() {
		return BPUtils.dpToPixelsInt(this.context, 72);
	}

	@Override
	public final int getOpacity() {
		return -3;
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
	}
}
