/*
 * Draws one or more album-cover bitmaps. A single bitmap is scaled to fill the width or the
 * height, centred, and cropped by the view bounds. Two or more are drawn as strips as wide as the
 * view is tall, stepped evenly from the left padding, each followed by a gradient shadow. The
 * shadow bitmap is one static soft reference shared by all instances.
 */
package com.ixvivio.bpcommon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.List;

// Displays the Album Art of the playlist
public final class PlaylistDrawableView extends View {
	public final Paint external_Paint = new Paint();
	public List<Bitmap> external_Albums;
	public final Rect external_Rect = new Rect();
	/**
	 * Static, so every instance shares one shadow. The soft reference lets memory pressure clear
	 * it, which is why both the constructor and onDraw rebuild it when get returns null.
	 */
	public static SoftReference<Bitmap> external_shadowBitmapSoft;
	
	public boolean external_centerCrop = false;

	public PlaylistDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		external_Paint.setFilterBitmap(true);
		// Create Shadow bitmap
		if (external_shadowBitmapSoft == null || external_shadowBitmapSoft.get() == null) {
			external_shadowBitmapSoft = new SoftReference<Bitmap>(createShadowBitmap());
		}
	}

	/**
	 * Keeps the caller's list object and requests a redraw, so later changes to that list show on
	 * the next draw.
	 */
	public final void setAlbums(List<Bitmap> albums) {
		this.external_Albums = albums;
		invalidate();
	}

	/**
	 * Builds a strip one pixel tall whose width is 8 times densityDpi/160, truncated (24 px at 480
	 * dpi). It is shaded left to right from partly opaque black to transparent, and onDraw
	 * stretches it to fit.
	 */
	public final Bitmap createShadowBitmap() {
		float scale = getResources().getDisplayMetrics().densityDpi / 160f;
		int shadowheigth = (int) (8 * scale);

		LinearGradient grad = new LinearGradient(0, 0, shadowheigth, 0, 0xA0000000, 0x00000000, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setShader(grad);

		Bitmap shadow = Bitmap.createBitmap(shadowheigth, 1, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shadow);
		c.drawRect(0, 0, shadowheigth, 1, paint);
		return shadow;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (external_Albums == null || external_Albums.isEmpty()) {
			return;
		}

		final int left = getPaddingLeft();
		if (external_shadowBitmapSoft == null || external_shadowBitmapSoft.get() == null) {
			external_shadowBitmapSoft = new SoftReference<Bitmap>(createShadowBitmap());
		}
		final Bitmap external_shadowBitmap = external_shadowBitmapSoft.get();

		int scaledWidth = getWidth();
		int scaledHeight = getHeight();

		external_Rect.top = getPaddingTop();
		external_Rect.bottom = scaledHeight - getPaddingBottom();
				

		if(external_Albums.size() == 1){
			external_Rect.left = left;
			external_Rect.right = scaledWidth - getPaddingRight();
			
			final Bitmap b = external_Albums.get(0);
			if (b == null || b.isRecycled()) {
				return;
			}
			float inRatio = (float) b.getHeight() / (float) b.getWidth();
			float outRatio = (float)scaledHeight / (float)scaledWidth;
			
			// Example: a 500x500 bitmap in a 300x200 view gives ratios 1 and 0.67, so this branch
			// runs. That gives scaled 150, top -50 and bottom 250, which fills the width and crops
			// the top and bottom.
			if (inRatio >= outRatio || external_centerCrop) {
				
				int scaled = (int) ((int) (b.getHeight() * ((float) scaledWidth / b.getWidth())) / 2f);
				int tl = (int) (0 - scaled + (0.5f * scaledHeight)) ;
				int br = (int) (scaledHeight + scaled - (0.5f * scaledHeight));
				external_Rect.top = tl;
				external_Rect.bottom = br;
				
				canvas.drawBitmap(b, null, external_Rect, external_Paint);
			} else {
			
				int scaled = (int) ((int) (b.getWidth() * ((float) scaledHeight / b.getHeight())) / 2f);
				int newLeft = (int) (0 - scaled + (0.5f * scaledWidth)) ;
				int right = (int) (scaledWidth + scaled - (0.5f * scaledWidth));
				external_Rect.left= newLeft;
				external_Rect.right = right;
				external_Rect.top = 0;
				external_Rect.bottom = scaledHeight - getPaddingBottom();
				canvas.drawBitmap(b, null, external_Rect, external_Paint);
			}
			return;
		}
		
		
		
		int end = external_Albums.size() - 1;
		// This is the room left after one full-height cover. With width 500, height 200 and 4
		// albums, offset is 300 and the step is 100, so covers start at left+0, 100, 200 and 300.
		int offset =  (scaledWidth) - scaledHeight;
		int newOffset =  8;
		try {
			newOffset = offset / end;
		} catch (Exception e) {
		}
	

		// Walks from the last album to the first so index 0 is painted on top, and each shadow
		// lands on the cover drawn just before it.
		for (int i = end; i > -1; i--) {
			Bitmap b = external_Albums.get(i);
			
			if (b == null || b.isRecycled()) {
				continue;
			}

			int xVal = left + (i * newOffset);
			
			external_Rect.left = xVal;
			int rrightTEMP = external_Rect.right = xVal + scaledHeight;
			canvas.drawBitmap(b, null, external_Rect, external_Paint);

			// Shadow to the right of the cover
			external_Rect.left = external_Rect.right;
			external_Rect.right = newOffset / 2 + external_Rect.left;
			if(!external_shadowBitmap.isRecycled()){
				canvas.drawBitmap(external_shadowBitmap, null,
						external_Rect, external_Paint);
			}

			external_Rect.left = xVal;
			external_Rect.right = rrightTEMP;
		}
	}

	public void setCenterCrop(boolean set) {
		this.external_centerCrop = set;
	}
}
