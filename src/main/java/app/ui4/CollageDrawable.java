/*
 * Draws up to six bitmaps as a tiled collage whose intrinsic size is fixed once by the constructor
 * from the number of bitmaps. The constructor takes a square tile edge from the first bitmap's
 * width, or 100dp when the list is empty. It multiplies that edge into a grid: two side by side,
 * three in a row, four as 2x2, five or six as 3x2. draw() splits the same width and height into
 * matching cells and scales each bitmap into its cell, reusing one Rect and one filtering Paint.
 */
package app.ui4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;

public final class CollageDrawable extends Drawable {
    public final ArrayList<Bitmap> bitmaps;
    public final Rect tempRect = new Rect();
    public final Paint paint = new Paint();
    public int width;
    public int height;

    /**
     * Every tile is treated as square with the first bitmap's width as its edge, whatever the
     * other bitmaps measure.
     */
    public CollageDrawable(Context context, ArrayList<Bitmap> bitmaps) {
        if (bitmaps.size() > 0) {
            width = bitmaps.get(0).getWidth();
            height = width;
        } else {
            width = BPUtils.dpToPixelsInt(context, 100);
            height = width;
        }

        // Example: first bitmap 300 wide; 2 gives 600x300, 4 gives 600x600, and 5 or 6 give
        // 900x600. A count of 0 or 7 and above keeps the single square tile size, and draw()
        // paints nothing for those counts.
        if (bitmaps.size() == 1) {
            Bitmap b = bitmaps.get(0);
            width = b.getWidth();
            height = b.getHeight();
        } else if (bitmaps.size() == 2) {
            width *= 2;
        } else if (bitmaps.size() == 4) {
            width *= 2;
            height *= 2;
        } else if (bitmaps.size() == 3) {
            width *= 3;
        } else if (bitmaps.size() == 5 || bitmaps.size() == 6) {
            width *= 3;
            height *= 2;
        }
        this.bitmaps = bitmaps;
        // Filtering smooths bitmaps that are scaled into cells of a different size.
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmaps != null) {
            if (bitmaps.size() == 1) {
                // A single bitmap is drawn unscaled at the origin, matching the intrinsic size
                // taken from that bitmap.
                canvas.drawBitmap(bitmaps.get(0), 0, 0, paint);
            } else if (bitmaps.size() == 2) {
                tempRect.left = 0;
                tempRect.top = 0;
                tempRect.bottom = height;
                // Two bitmaps each get a full-height half of the width.
                tempRect.right = width / 2;
                canvas.drawBitmap(bitmaps.get(0), null, tempRect, paint);

                tempRect.left = tempRect.right;
                tempRect.top = 0;
                tempRect.bottom = height;
                tempRect.right = width;
                canvas.drawBitmap(bitmaps.get(1), null, tempRect, paint);

            } else if (bitmaps.size() == 3) {
                tempRect.left = 0;
                tempRect.top = 0;
                tempRect.bottom = height;
                // Thirds are cut with float factors, and the last cell ends at width so it absorbs
                // rounding. With width 900 the cells are 0-297, 297-594 and 594-900.
                tempRect.right = (int)(0.33f * width);
                canvas.drawBitmap(bitmaps.get(0), null, tempRect, paint);


                tempRect.left = tempRect.right;
                tempRect.top = 0;
                tempRect.bottom = height;
                tempRect.right = (int)(width * 0.66f);
                canvas.drawBitmap(bitmaps.get(1), null, tempRect, paint);

                tempRect.left = tempRect.right;
                tempRect.top = 0;
                tempRect.bottom = height;
                tempRect.right = width;
                canvas.drawBitmap(bitmaps.get(2), null, tempRect, paint);

            } else if (bitmaps.size() == 4) {
                // Four bitmaps fill a 2x2 grid in reading order: top-left, top-right, bottom-left,
                // bottom-right.
                tempRect.left = 0;
                tempRect.top = 0;
                tempRect.bottom = height / 2;
                tempRect.right = width / 2;
                canvas.drawBitmap(bitmaps.get(0), null, tempRect, paint);

                tempRect.left = tempRect.right;
                tempRect.top = 0;
                tempRect.bottom = height / 2;
                tempRect.right = width;
                canvas.drawBitmap(bitmaps.get(1), null, tempRect, paint);

                tempRect.left = 0;
                tempRect.top = height / 2;
                tempRect.bottom = height;
                tempRect.right = width / 2;
                canvas.drawBitmap(bitmaps.get(2), null, tempRect, paint);

                tempRect.left = tempRect.right;
                tempRect.top = height / 2;
                tempRect.bottom = height;
                tempRect.right = width;
                canvas.drawBitmap(bitmaps.get(3), null, tempRect, paint);
            } else if (bitmaps.size() == 5 || bitmaps.size() == 6) {
                // For width 900 and height 600, part is 300 and mid is 300. Indices 0-2 fill the
                // top row and 3 onward fill the bottom row, so with five bitmaps the bottom-right
                // cell stays empty.
                int mid = height / 2;
                int part = width / 3;

                tempRect.bottom = mid;
                tempRect.top = 0;
                int left = 0;
                int right = part;
                for (int ii = 0; ii < 3; ii++) {
                    tempRect.left = left;
                    tempRect.right = right;
                    canvas.drawBitmap(bitmaps.get(ii), null, tempRect, paint);
                    left = left + part;
                    right = right + part;
                }

                // mid * 2 can be one pixel short of height when height is odd; the bottom row
                // stops there.
                tempRect.bottom = mid * 2;
                tempRect.top = mid;
                left = 0;
                right = part;
                for (int ii = 3; ii < bitmaps.size(); ii++) {
                    tempRect.left = left;
                    tempRect.right = right;
                    canvas.drawBitmap(bitmaps.get(ii), null, tempRect, paint);
                    left = left + part;
                    right = right + part;
                }
            }
        }
    }
    /**
     * Reported as translucent, since the bitmaps may carry transparency and some cells can stay
     * undrawn.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filters are ignored; the paint is set only in the constructor.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * The intrinsic size is the grid size computed in the constructor, so a view wrapping the
     * drawable sizes itself to the whole collage.
     */
    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }
}
