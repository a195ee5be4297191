/*
 * Paints a canvas in two horizontal color bands, with an optional strip of a third color along the
 * bottom edge. The band heights live in a SplitDrawableState, so copies made through
 * getConstantState share the layout. The colors stay in this instance's paints and are set only by
 * the color constructors.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class SplitColorDrawable
        extends Drawable {
    public final SplitDrawableState state;
    public final Paint topPaint = new Paint();
    public final Paint bottomPaint = new Paint();
	public final Paint dividerPaint = new Paint();

    @Override
    public final ConstantState getConstantState() {
        final int changingConfigurations = super.getChangingConfigurations();
        final SplitDrawableState state = this.state;
        state.changingConfigs = changingConfigurations;
        return this.state;
    }

    @Override
    public final int getChangingConfigurations() {
        return super.getChangingConfigurations() | this.state.changingConfigs;
    }

    @Override
    public final void draw(final Canvas canvas) {
        // Sizes come from the canvas, not from getBounds, so the bands span the whole canvas.
        final int height = canvas.getHeight();
        final int width = canvas.getWidth();
        final SplitDrawableState state = this.state;
        final int topHeight = state.topHeight;
        final Paint topPaint = this.topPaint;
        final Paint bottomPaint = this.bottomPaint;
        // A topHeight of 0 splits at half height: on an 800-pixel canvas the bottom color fills
        // everything and the top paint covers 0 to 400. With topHeight 120, the bottom band covers
        // 120 to 800 and the top band covers 0 to 120.
        if (topHeight ==0) {
        	canvas.drawColor(bottomPaint.getColor());
        	canvas.drawRect(0, 0, width, height/2, topPaint);
        } else {
        	 final float n = topHeight;
             canvas.drawRect(0.0f, n, (float)width, (float)height, bottomPaint);
             canvas.drawRect(0.0f, 0.0f, (float)width, n, topPaint);
        }
        
       
        // Drawn last so it lies over both bands: a bottomHeight of 4 on an 800-pixel canvas paints
        // 796 to 800.
        if (state.bottomHeight!=0) {
        	canvas.drawRect(0.0f, (float)(height - state.bottomHeight), (float)width, (float)height, dividerPaint);
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void getOutline(final Outline outline) {
        outline.setRect(this.getBounds());
    }

    @Override
    public void setAlpha(int alpha) {
        this.topPaint.setAlpha(alpha);
        this.dividerPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {
    }

    public SplitColorDrawable(final int topColor, final int bottomColor, final int topHeight) {
        this(null);
        this.state.topHeight = topHeight;
        this.topPaint.setColor(topColor);
        bottomPaint.setColor(bottomColor);
    }
    public SplitColorDrawable(final int topColor, final int bottomColor, final int topHeight, final int bottomheight,final int dividerColor) {
        this(null);
        this.state.topHeight = topHeight;
        this.state.bottomHeight = bottomheight;
        this.topPaint.setColor(topColor);
        bottomPaint.setColor(bottomColor);
        this.dividerPaint.setColor(dividerColor);
    }

    /**
     * Only the two heights are copied from the given state. Colors are not part of it, so a
     * drawable built from the state alone keeps default paint colors.
     */
    public SplitColorDrawable(final SplitDrawableState splitDrawableState) {
        this.state = new SplitDrawableState();
        if (splitDrawableState != null) {
            this.state.topHeight = splitDrawableState.topHeight;
            this.state.bottomHeight = splitDrawableState.bottomHeight;
        }
    }

}
