/*
 * Draws a genre's album art as a strip across the view, picking a layout from the album count and
 * view size, with a fade bitmap darkening the seams between tiles. The fade bitmap is built once
 * and shared by all instances through a static SoftReference, and rebuilt when it has been
 * cleared. setAlbums, onAttachedToWindow and onDetachedFromWindow keep one acquire per drawable
 * while albumsAcquired is true, releasing an old list before taking a new one.
 */
package com.ixvivio.bpcommon.view;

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

import java.lang.ref.SoftReference;
import java.util.List;

import app.library.RecyclableBitmapDrawable;

public final class GenreDrawableView extends View {
		
	public GenreDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Field initializers have already run at this point, so iconSize is set when
		// createFadeBitmap reads it.
		if(gradientCache == null || gradientCache.get() == null){
			gradientCache = new SoftReference<Bitmap>(createFadeBitmap());
		}
	}
	
	public List<RecyclableBitmapDrawable> albums;
	/**
	 * True while every drawable in albums holds one acquire made by this view.
	 */
	private boolean albumsAcquired = false;
	
	public static SoftReference<Bitmap> gradientCache;
	public static final Paint gradientPaint = new Paint();
	public final Rect tileRect = new Rect();
	public boolean centerCrop = false;
	
	/**
	 * 60 dp in pixels, e.g. 180 px at 480 dpi; half of it is the fade width.
	 */
	public final int iconSize = (int) (getResources().getDisplayMetrics().densityDpi / 160F * 60F);
	
	public final Bitmap createFadeBitmap(){
		// The gradient runs from translucent black at x 0 to fully transparent at iconSize/2. It
		// is drawn into a one-pixel-high bitmap that is stretched to each fade rectangle.
		Shader gradient = new LinearGradient(0.0F, 0.0F, iconSize/2, 0.0F, Color.argb(160, 0, 0, 0), 0, Shader.TileMode.CLAMP);
		Paint fadePaint = new Paint();
		fadePaint.setDither(true);
		fadePaint.setShader(gradient);
		
		Bitmap bitmap = Bitmap.createBitmap(iconSize/2, 1, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        bitmapCanvas.drawRect(0, 0, iconSize/2, 1, fadePaint);

		return bitmap;
	}
	

	@Override
	public final void draw(final Canvas canvas) {
		super.draw(canvas);
		
		int rtlOffset = getPaddingLeft();
		
		if (albums == null || albums.isEmpty()) {
			return;
		}
		
		// The soft reference can be cleared under memory pressure, so it is checked again on every
		// draw.
		if(gradientCache == null || gradientCache.get() == null){
			gradientCache = new SoftReference<Bitmap>(createFadeBitmap());
		}
		
		Bitmap gradientBitmap = gradientCache.get();

		// Draw single album
		tileRect.top = 0;
		tileRect.bottom = getHeight();
		
		final int size = albums.size();
		if (size == 1) {
			tileRect.left = rtlOffset;
			tileRect.right = getWidth();
			Bitmap b = albums.get(0).bitmap;

			if (b != null && !b.isRecycled()) {
				// One album fills the width and is centered vertically. A 200 by 200 bitmap in a
				// 300 by 100 view scales by 1.5 to 300 high, so the tile runs from -100 to 200 and
				// the overflow is clipped.
				float scale = (float) getWidth() / b.getWidth();
				int bh = (int) (b.getHeight() * scale);
				int scaledDiff = (int) (bh / 2f);

				tileRect.top = (int) (-scaledDiff + (0.5f * getHeight()));
				tileRect.bottom = (int) (getHeight() + scaledDiff - (0.5f * getHeight()));
				
				canvas.drawBitmap(b, null, tileRect, gradientPaint);
			}

		// Draw two
		} else if(size == 2 && !centerCrop) {
			// Unless centerCrop is set, two albums split the width in half, each scaled to half
			// the width and centered vertically.
			tileRect.left = rtlOffset;
			tileRect.right = getWidth() / 2;
			Bitmap b = albums.get(0).bitmap;
			// As in the one-album case, the first bitmap is null-checked here. The second
			// tile reuses the first tile's vertical extent, or the full height without one.
			int scaledDiff = getHeight() / 2;
			if (b != null && !b.isRecycled()) {
				float thisScale = (0.5f * getWidth()) / b.getWidth();
				int bh = (int) (b.getHeight() * thisScale);
				scaledDiff = (int) (bh / 2f);

				tileRect.top = (int) (-scaledDiff + (0.5f * getHeight()));
				tileRect.bottom = (int) (getHeight() + scaledDiff - (0.5f * getHeight()));
				
				canvas.drawBitmap(b, null, tileRect, gradientPaint);
			}
			
			tileRect.left = (int) (rtlOffset + (0.5f * getWidth()));
			tileRect.right = getWidth();
			
			Bitmap b1 = albums.get(1).bitmap;

			if (b1 != null && !b1.isRecycled()) {
				tileRect.top = (int) (-scaledDiff + (0.5f * getHeight()));
				tileRect.bottom = (int) (getHeight() + scaledDiff - (0.5f * getHeight()));
				
				canvas.drawBitmap(b1, null, tileRect, gradientPaint);
			}
			
			// The fade covers the first iconSize/2 pixels of the second tile, starting at the
			// seam.
			tileRect.right = tileRect.left + iconSize / 2;
			if (gradientBitmap != null) {
				canvas.drawBitmap(gradientBitmap, null, tileRect, gradientPaint);
			}
			
		} else if((size <= 3 && getHeight()*size <= getWidth()) || getHeight()*size <= getWidth()){
			// if Width still available for more squares use this:
			for(int i = 0; i < size; i++){
				// This branch runs when size squares, each as wide as the view is tall, fit in the
				// width, e.g. up to 4 albums in a 400 by 100 view. Tiles sit side by side over the
				// full height, each after the first gets a fade at its left edge, and a missing
				// bitmap leaves its slot empty.
				Bitmap b = albums.get(i).bitmap;

				if (b == null || b.isRecycled()) {
					continue;
				}
				
				tileRect.left = rtlOffset + getHeight() * i;
				tileRect.right = rtlOffset + getHeight() * i + getHeight();
				
				canvas.drawBitmap(b, null, tileRect, gradientPaint);
				
				if(i != 0 && gradientBitmap != null) {
					tileRect.right = tileRect.left + iconSize / 2;
					canvas.drawBitmap(gradientBitmap, null, tileRect, gradientPaint);
				}
			}
		} else {
			// When the squares do not fit, at most nine tiles (indexes 0 to 8) overlap at a step
			// xDiff, chosen so tile size - 1 would end at the right edge. 300 by 100 with 5 albums
			// gives xDiff 50 and tiles at 0, 50, ..., 200. The step uses the full count even when
			// not all tiles are drawn.
			int maxDrawIndex = size - 1;
			if (maxDrawIndex > 8) {
				maxDrawIndex = 8;
			}

			// size is at least 2 in this branch because one album is handled first, so the divisor
			// is never zero.
			int xDiff = (getWidth() - getHeight()) / (size - 1);

			// Apply last bitmap first:
			for (int i = maxDrawIndex; i > -1; i--) {
				// Drawing from the highest index down puts lower indexes on top, so the left part
				// of each tile stays visible.
				Bitmap b = albums.get(i).bitmap;
				if (b == null || b.isRecycled()) {
					continue;
				}

				tileRect.left = i * xDiff + rtlOffset;
				tileRect.right = (rtlOffset + i * xDiff) + getHeight();
				

				canvas.drawBitmap(b, null, tileRect, gradientPaint);

				tileRect.left = tileRect.right; // Start the fade at the right edge of this bitmap
				// The fade is xDiff/2 wide and darkens the part of the next tile, drawn earlier,
				// that lies beside this tile's right edge.
				tileRect.right = tileRect.left + (xDiff / 2);

				if (gradientBitmap != null) {
					canvas.drawBitmap(gradientBitmap, null, tileRect, gradientPaint);
				}

				tileRect.left = (rtlOffset + i * xDiff);
				tileRect.right = (rtlOffset + i * xDiff) + getHeight();

			}				
		}
	}


	/**
	 * Balances the acquire calls made in setAlbums and onAttachedToWindow.
	 */
	@Override
	public final void onDetachedFromWindow() {
		// Releases only when this view holds acquires, then clears the flag so a later attach
		// acquires again.
		if (albums != null && albumsAcquired){
			final int size = albums.size();
			for (int i = 0; i < size; i++) {
				albums.get(i).release();
			}
		}
		albumsAcquired = false;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Acquires again after a detach; if setAlbums has already acquired, the flag prevents a
		// second acquire.
		if (albums != null && !albumsAcquired) {
			for (int i = 0; i < albums.size(); i++) {
				albums.get(i).acquire();
			}
			albumsAcquired = true;
		}
	}
	
	public void setAlbums(List<RecyclableBitmapDrawable> albumList) {
		
		// The old list is released only if this view holds acquires on it. The new list is
		// acquired at once, even while detached, and a later detach balances that.
		if (albums != null && albumsAcquired) {
			for (int i = 0; i < albums.size(); i++) {
				albums.get(i).release();
			}
		}
		
		this.albums = albumList;
			
		if(albums != null){
			for (int i = 0; i < albums.size(); i++) {
				albums.get(i).acquire();
			}
		}
		albumsAcquired = albums != null;
		
		invalidate();
	}
	
	/**
	 * Sets whether two albums skip the half-and-half layout
	 * @param enabled True to skip the half-and-half layout for two albums
	 */
	public void setCenterCrop(boolean enabled){
		// There is no invalidate here, so the change appears on the next draw.
		this.centerCrop = enabled;
	}
	
	
}
