/*
 * Stretches a bitmap over the whole canvas, shifted by fixed offsets. The top edge sits topOffset
 * pixels above the canvas. The right and bottom edges extend past the canvas by rightOffset and
 * bottomOffset. The target rect is reused and recomputed from the canvas size on each draw, not
 * from the drawable's bounds.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class OffsetBitmapDrawable extends Drawable {
    public final Bitmap bitmap;

    public final Paint paint;

    /**
     * Left stays 0 and top is fixed at construction; draw rewrites only right and bottom.
     */
    public final Rect bounds;

    public final int bottomOffset;

    public final int rightOffset;

    public OffsetBitmapDrawable(Bitmap bitmap, int topOffset, int bottomOffset, int rightOffset) {
        this.bitmap = bitmap;

        Paint paint = new Paint();
        this.paint = paint;

        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        this.bottomOffset = bottomOffset;
        this.rightOffset = rightOffset;

        bounds = new Rect();
        // Negated so that a positive topOffset moves the image up: topOffset 20 puts the top at
        // -20.
        bounds.top = -topOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        int framewidth = canvas.getWidth();
        int frameheight = canvas.getHeight();

        Rect bounds = this.bounds;
        // Example: a canvas of 1080×1920 with rightOffset 0, bottomOffset 40 and topOffset 20
        // gives the rect (0, -20, 1080, 1960), and the bitmap is scaled to that 1080×1980 area.
        bounds.right = framewidth+rightOffset;
        bounds.bottom = frameheight+bottomOffset;
        // A null source rect draws the entire bitmap.
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * The returned state builds a ColorFadeDrawable, so drawables made from it do not hold this
     * bitmap.
     */
    @Override
    public ConstantState getConstantState() {
        return new DrawableState(0);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public ColorFilter getColorFilter() {
        return paint.getColorFilter();
    }
}
