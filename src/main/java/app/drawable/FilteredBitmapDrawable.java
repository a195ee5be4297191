/*
 * Draws a bitmap unscaled at the canvas origin with bitmap filtering enabled. The bitmap's width
 * and height serve as both its intrinsic and minimum size.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class FilteredBitmapDrawable extends Drawable {
    /**
     * Shared by every instance and configured once in the static block.
     */
    public static final Paint paint;

    static {
        paint = new Paint();

        paint.setFilterBitmap(true);
    }

    public final Bitmap bitmap;

    public FilteredBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    /**
     * Alpha and color filter requests are ignored, so the shared paint never changes.
     */
    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter cf) { }

    /**
     * Reported as opaque whatever the bitmap's own transparency.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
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

}
