/*
 * Drawable that paints one bitmap at its own size and keeps a reference count so a shared bitmap
 * is treated as recyclable only once no holder remains. acquire and release change the count under
 * the object's lock, and canRecycle reads it under that same lock. Alpha and color filters are
 * ignored.
 */
package app.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class RecyclableBitmapDrawable extends Drawable {
    public final static Paint bitmapPaint;
    public final Bitmap bitmap;
    public int refCount;
    public boolean recycled;
    
    static {
        // A single filtering Paint is shared by every instance, so scaled bitmaps are drawn
        // smoothed.
        Paint paint = new Paint();
        bitmapPaint = paint;
        paint.setFilterBitmap(true);
    }
    
    public RecyclableBitmapDrawable(Bitmap bitmap) {
        this.refCount = 0;
        this.bitmap = bitmap;
    }

    public final void acquire() {
        synchronized (this) {
            this.refCount++;
        }
    }
    
    public final boolean canRecycle() {
        synchronized (this) {
            // True only when the count is zero or below and the bitmap exists and is mutable. For
            // example, two acquires and one release leave 1, so the result is false.
            return this.refCount < 1 && this.bitmap != null && this.bitmap.isMutable();
        }
    }
    
    @Override
    public final void draw(Canvas canvas) {
        Bitmap bitmap = this.bitmap;
        // A bitmap that has already been recycled is skipped, because drawing it would throw.
        if (!bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
        }
    }
    
    @Override
    public final int getIntrinsicHeight() {
        return this.bitmap.getHeight();
    }
    
    @Override
    public final int getIntrinsicWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return this.bitmap.getWidth();
    }
    
    @Override
    public final int getOpacity() {
        // -1 equals PixelFormat.OPAQUE, so the drawable reports itself as fully opaque.
        return -1;
    }
    
    public final boolean isRecycled() {
        synchronized (this) {
            return this.recycled;
        }
    }

    public final void release() {
        synchronized (this) {
            --this.refCount;
        }
    }
    
    @Override
    public final void setAlpha(int n) {
    }
    
    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
