/*
 * Draws a track's artwork bitmap for an ArtworkView in one of four ways, chosen by the view's
 * scale type. Fit-XY and center-crop stretch a precomputed source rectangle into the view's rect.
 * Matrix mode does the same draw inside a circular clip. Any other type fits the whole bitmap
 * through a matrix, centred. updateSrcRect has to run after the bitmap or view size changes and
 * before draw, so that srcRect (or viewRect for fit-center) matches the current bitmap. As an
 * animator listener, the renderer stores each frame's value as an alpha factor and invalidates the
 * view so the next draw fades. All clipping reuses one Path, and shadows are stacked rectangles in
 * the shadow paint.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ixvivio.bpcommon.util.BPUtils;

import app.media.Track;

public final class ArtworkRenderer implements ValueAnimator.AnimatorUpdateListener {
   
	/**
	 * The track and bitmap to draw; nothing is drawn unless both are set.
	 */
	public Track source;
	public Bitmap bitmap;
	
    /**
     * Its alpha is cached in currentAlpha, so the fit-XY, matrix and center-crop paths only call
     * setAlpha when the computed value changes.
     */
    public final Paint bitmapPaint;
    public final Paint shadowPaint;
    
    public final ArtworkView view;
    
    /**
	 * Clipping path that we build once and reuse when drawing.
	 */
	public final Path clipPath;

	/**
	 * Set after the first drawBitmap failure in matrix or center-crop mode has been reported, so
	 * later failures are caught without being reported again.
	 */
	public boolean errorLogged;
	
	/**
	 * Used only in fit-center mode, and rebuilt from scratch on each draw.
	 */
	public final Matrix imageMatrix;
	/**
	 * In fit-center mode this holds the fitted image's on-screen rectangle; in fit-XY and
	 * center-crop mode it is only scratch output for drawShadow.
	 */
	public final RectF dstRect;
	/**
	 * Scratch output for drawShadow in fit-center mode, because dstRect there holds the shadow's
	 * bounds.
	 */
	public final RectF tmpRect;
	/**
	 * Portion of the bitmap drawn in fit-XY, center-crop and matrix modes, filled by
	 * updateSrcRect.
	 */
	public final Rect srcRect;
	/**
	 * Despite its name, in fit-center mode this holds the bitmap's own bounds and serves as the
	 * source rectangle for setRectToRect.
	 */
	public final RectF viewRect;

	/**
	 * The matrix as a 3-by-3 array of elements.
	 */
	public final float[] matrixValues;
	
	/**
	 * Animated factor applied to the bitmap alpha
	 */
	public float animatedScale;
	
	/**
	 * Bitmap load task attached to this renderer
	 */
	public BitmapLoadTask listener;

	/**
	 * Current alpha value of main Bitmap Paint
	 */
	public int currentAlpha;

	/**
	 * Constructor
	 */
	public ArtworkRenderer(ArtworkView view) {
		this.view = view;
		// Initialize variables
		bitmapPaint = new Paint();
	    shadowPaint = new Paint();
	    this.viewRect = new RectF();
		this.srcRect = new Rect();
		this.animatedScale = 1.0f;
		this.listener = null;
		this.clipPath = new Path();
    	this.imageMatrix = new Matrix();
    	this.dstRect = new RectF();
    	this.tmpRect = new RectF();
    	this.matrixValues = new float[9];
    	// Starts at 255, the opaque default of a new Paint, so no setAlpha call is made until a
    	// draw computes a different value.
    	this.currentAlpha = 255;
    	
    	// Initialize paints
    	bitmapPaint.setFilterBitmap(true);
    	bitmapPaint.setDither(true);
    	shadowPaint.setColor(ArtworkView.SHADOW_COLOR);
        shadowPaint.setAntiAlias(false);
        shadowPaint.setDither(false);
	}

	public static Bitmap getBitmap(ArtworkRenderer renderer) {
		return renderer.bitmap;
	}

	public static BitmapLoadTask getListener(ArtworkRenderer renderer) {
		return renderer.listener;
	}

	public static void setListener(ArtworkRenderer renderer, BitmapLoadTask listener) {
		renderer.listener = listener;
	}
	
	/**
	 * Updates the source rectangle (or the bitmap bounds for FIT_CENTER) for rendering the image.
	 * 
	 * @param scaleType - The scale type to apply.
	 * @param width - The width of this view.
	 * @param height - The height of this view.
	 */
    public void updateSrcRect(ImageView.ScaleType scaleType, int width, int height) {
        if (this.bitmap != null) {
        	
            final int dwidth = this.bitmap.getWidth();
            final int dheight = this.bitmap.getHeight();
            // Both types crop the bitmap on one axis so the kept part has the view's aspect ratio;
            // equal ratios take the first branch with nothing trimmed.
            if (scaleType == ImageView.ScaleType.CENTER_CROP || scaleType == ImageView.ScaleType.MATRIX) {
            	final float picRatio = dwidth/(float)dheight;
        	    final float viewRatio = width/(float)height;
        		if (picRatio <= viewRatio) {
        			// Example: a 1000x1000 bitmap in a 400x200 view gives ratios 1.0 and 2.0, so
        			// newHeight = (1000 - 1000/400*200)/2 = 250 and rows 250 to 750 are drawn, a
        			// 2:1 strip.
        			final int newHeight = (int) ((dheight - dwidth / (float)width * height) / 2);
        			srcRect.left = 0;
        			srcRect.right = dwidth;
        			srcRect.top = newHeight;
        			srcRect.bottom = dheight - newHeight;
        		} else {
        			// Example: a 1000x500 bitmap in a 200x200 view gives ratios 2.0 and 1.0, so
        			// newWidth = (1000 - 500/200*200)/2 = 250 and columns 250 to 750 are drawn.
        			final int newWidth = (int) ((dwidth - dheight / (float)height * width) / 2);
        			srcRect.left = newWidth;
        			srcRect.right = dwidth - newWidth;
        			srcRect.top = 0;
        			srcRect.bottom = dheight;
        		}
            } else if (scaleType == ScaleType.FIT_XY) {
            	srcRect.left = 0;
	        	srcRect.top = 0;
	        	srcRect.right = dwidth;
	        	srcRect.bottom = dheight;
            } else if (scaleType == ScaleType.FIT_CENTER) { 
            	// Fit-center writes viewRect instead of srcRect. Other scale types, and a null
            	// bitmap, leave both rectangles as they were.
            	viewRect.left = 0;
            	viewRect.top = 0;
            	viewRect.right = dwidth;
            	viewRect.bottom = dheight;
			}
        }
    }
    
	/**
	 * Cancels the listener on this View
	 */
    public void notifyListener() {
		// The task reference is kept after cancel; only a non-null listener is touched.
		if (listener != null) {
			listener.cancel();
		}
	}
	
		    
    /**
	 * Draws the album art Bitmap.
	 * @param canvas - the canvas to draw on.
	 * @param alphaValue - the alpha value to render with. Is used for animations
	 */
	public void draw(Canvas canvas, float alphaValue) {
	    
		// The view's rect is the destination in every mode except fit-center, where it is the
		// target of the matrix fit.
		final RectF boundsRect = view.rect;
		if (this.source == null || this.bitmap == null) {
			return;
		}
		
		if (view.scaleType == ScaleType.FIT_XY) {
	           // Fit XY
			final int alpha = (int) (alphaValue * 255 * animatedScale); 
			if (this.currentAlpha != alpha) {
				this.currentAlpha = alpha;
				this.bitmapPaint.setAlpha(alpha);
			}
			// Draw Shadow
			if(view.shadowEnabled) {
				// The shadow goes inside save/restore so the rounded clips drawShadow applies
				// don't limit the bitmap drawn afterwards.
				int save = canvas.save();
				drawShadow(canvas, this.dstRect, boundsRect);
				canvas.restoreToCount(save);
			}
			
			// Clip edges
			if (view.cornersEnabled) {
				// This clip is not wrapped in save/restore, so it stays on the canvas after draw
				// returns.
				clipPath.reset();
				clipPath.addRoundRect(boundsRect, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				canvas.clipPath(clipPath);
			}
			
			// Draw bitmap
			canvas.drawBitmap(bitmap, this.srcRect, boundsRect, this.bitmapPaint);
		} else if (view.scaleType == ScaleType.MATRIX) {
           // Circle crop
			final int alpha = (int) (alphaValue * 255 * animatedScale); 
			if (this.currentAlpha != alpha) {
				this.currentAlpha = alpha;
				this.bitmapPaint.setAlpha(alpha);
			}
			
			// Clip circle
			clipPath.reset();
			// Centred on the view's rect with a radius of half the smaller canvas side, using
			// integer division: a 300x200 canvas gives radius 100.
			clipPath.addCircle(boundsRect.centerX(), boundsRect.centerY(), 
					Math.min(canvas.getWidth()/2, canvas.getHeight()/2), Direction.CCW);
			canvas.clipPath(clipPath);
			
			// Draw bitmap
			try {
				// A RuntimeException from the draw is caught so the frame continues; only the
				// first one is reported.
				canvas.drawBitmap(bitmap, this.srcRect, boundsRect, this.bitmapPaint);
			} catch (RuntimeException e) {
				// Report only the first failure
				if (!errorLogged) {
					BPUtils.reportError(e);
					errorLogged = true;
				}
			}
			
		} else if (view.scaleType == ScaleType.CENTER_CROP) {
	           // Center Crop
			final int alpha = (int) (alphaValue * 255 * animatedScale); 
			if (this.currentAlpha != alpha) {
				this.currentAlpha = alpha;
				this.bitmapPaint.setAlpha(alpha);
			}
			
			// Draw Shadow
			if(view.shadowEnabled) {
				int save = canvas.save();
				drawShadow(canvas, this.dstRect, boundsRect);
				canvas.restoreToCount(save);
			}
			
			// Clip edges
			if (view.cornersEnabled) {
				clipPath.reset();
				clipPath.addRoundRect(boundsRect, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				canvas.clipPath(clipPath);
			}
			
			// Draw bitmap
			try {
				canvas.drawBitmap(bitmap, this.srcRect, boundsRect, this.bitmapPaint);
			} catch (RuntimeException e) {
				// Report only the first failure
				if (!errorLogged) {
					BPUtils.reportError(e);
					errorLogged = true;
				}
			}
			
		} else { 
           // Fit Center
		
			// Update destination rectangle and matrix
	        imageMatrix.reset();
	        // Scales uniformly and centres: a 1000x500 bitmap in 400x400 bounds gets scale 0.4,
	        // becomes 400x200, and moves down by 100.
	        imageMatrix.setRectToRect(viewRect, boundsRect, Matrix.ScaleToFit.CENTER);
	        
	        // Set alpha
	        bitmapPaint.setAlpha((int) (alphaValue * 255 * animatedScale));
	        
	        // Draw shadow and clip
	        if (view.cornersEnabled) {
	        	/**
		         * Update destination rectangle according to matrix.
		         */
	        	imageMatrix.getValues(matrixValues);
	        	// The matrix holds only scale and translation, so the image rectangle is the
	        	// translation plus the bitmap size times the scale; continuing the example, it is
	        	// 0,100,400,300.
	        	final float transY = matrixValues[Matrix.MTRANS_Y];
	        	dstRect.left = matrixValues[Matrix.MTRANS_X];
	        	dstRect.top = transY;
	        	// Index 0 is the x scale entry of the matrix.
	        	dstRect.right = dstRect.left + bitmap.getWidth() * matrixValues[0];
	        	dstRect.bottom = transY + bitmap.getHeight() * matrixValues[Matrix.MSCALE_Y];

	        	if(view.shadowEnabled) {
	        		// Draw shadow
					int save = canvas.save();
					// The shadow surrounds the fitted image, not the whole view, and tmpRect takes
					// the layers so dstRect stays intact for the clip below.
					drawShadow(canvas, this.tmpRect, this.dstRect);
					canvas.restoreToCount(save);
		        	
	        	}	
	        	// Clip edges
				clipPath.reset();
				clipPath.addRoundRect(this.dstRect, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				// The rounded corners follow the fitted image instead of the view bounds.
				canvas.clipPath(clipPath);
				
	        } else if (view.shadowEnabled) {
				// Draw shadow
				int save = canvas.save();
				// Without clipping, dstRect is mapped here from the bitmap bounds through the
				// matrix.
				imageMatrix.mapRect(dstRect, viewRect);
				drawShadow(canvas, this.tmpRect, this.dstRect);
				canvas.restoreToCount(save);
			}
			
	        // Draw bitmap
	        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
		}
	}

	/**
	 * Draws a layered solid color shadow around the given rectangle on the canvas.
	 */
	public void drawShadow(Canvas canvas, RectF out, RectF bounds) {
    	// This is how far the outermost layer spreads. Each layer is a smaller copy drawn on top,
    	// so overlap builds up toward the image, and bottom edges reach 1.25 times further.
    	// Example: bounds 0,0,100,100 with size 20 give a first layer of -20,-20,120,125.
    	final float size = view.innerCornerRadius;
    	// API 24 and later draw five layers at 1, 0.7, 0.55, 0.35 and 0.2 of size. Older versions
    	// draw four, at 1, 0.65, 0.4 and 0.25.
    	if (BPUtils.sdkAtLeast24) {
	        out.left = bounds.left - size;
	        out.top = bounds.top - size;
	        out.right = bounds.right + size;
	        out.bottom = bounds.bottom + size * 1.25f;
	        
	        // Each clipPath call intersects with the clip already set, and every layer lies inside
	        // the one before, so the active clip is always the current layer's rounded rectangle.
	        if (view.cornersEnabled) {
				clipPath.reset();
				clipPath.addRoundRect(out, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				canvas.clipPath(clipPath);
	        }
	        canvas.drawRect(out, shadowPaint);
	        
	        float shadowStep = 0.7f;
	        out.left = bounds.left - size * shadowStep;
	        out.top = bounds.top - size * shadowStep;
	        out.right = bounds.right + size * shadowStep;
	        out.bottom = bounds.bottom + size * shadowStep * 1.25f;
	        
	        if (view.cornersEnabled) {
				clipPath.reset();
				clipPath.addRoundRect(out, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				canvas.clipPath(clipPath);
	        }
			canvas.drawRect(out, shadowPaint);
			
			shadowStep = 0.55f;
	        out.left = bounds.left - size * shadowStep;
	        out.top = bounds.top - size * shadowStep;
	        out.right = bounds.right + size * shadowStep;
	        out.bottom = bounds.bottom + size * shadowStep * 1.25f;
	        
	        if (view.cornersEnabled) {
				clipPath.reset();
				clipPath.addRoundRect(out, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				canvas.clipPath(clipPath);
	        }
			canvas.drawRect(out, shadowPaint);
			
			shadowStep = 0.35f;
	        out.left = bounds.left - size * shadowStep;
	        out.top = bounds.top - size * shadowStep;
	        out.right = bounds.right + size * shadowStep;
	        out.bottom = bounds.bottom + size * shadowStep * 1.25f;
	        
	        if (view.cornersEnabled) {
				clipPath.reset();
				clipPath.addRoundRect(out, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				canvas.clipPath(clipPath);
	        }
			canvas.drawRect(out, shadowPaint);
			
			shadowStep = 0.2f;
	        out.left = bounds.left - size * shadowStep;
	        out.top = bounds.top - size * shadowStep;
	        out.right = bounds.right + size * shadowStep;
	        out.bottom = bounds.bottom + size * shadowStep * 1.25f;
	        
	        if (view.cornersEnabled) {
				clipPath.reset();
				clipPath.addRoundRect(out, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
				canvas.clipPath(clipPath);
	        }
			canvas.drawRect(out, shadowPaint);
    } else {
        out.left = bounds.left - size;
        out.top = bounds.top - size;
        out.right = bounds.right + size;
        out.bottom = bounds.bottom + size * 1.25f;
        
        if (view.cornersEnabled) {
        	clipPath.reset();
        	clipPath.addRoundRect(out, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
	        canvas.clipPath(clipPath);
        }
        canvas.drawRect(out, shadowPaint);
        
        float shadowStep = 0.65f;
        out.left = bounds.left - size * shadowStep;
        out.top = bounds.top - size * shadowStep;
        out.right = bounds.right + size * shadowStep;
        out.bottom = bounds.bottom + size * shadowStep * 1.25f;
        
        if (view.cornersEnabled) {
        	clipPath.reset();
        	clipPath.addRoundRect(out, this.view.cornerRadius, this.view.cornerRadius, Direction.CW);
	        canvas.clipPath(clipPath);
        }
		canvas.drawRect(out, shadowPaint);
		
		shadowStep = 0.4f;
        out.left = bounds.left - size * shadowStep;
        out.top = bounds.top - size * shadowStep;
        out.right = bounds.right + size * shadowStep;
        out.bottom = bounds.bottom + size * shadowStep * 1.25f;
		// On older versions the last two layers are drawn with no new clip, so the second layer's
		// rounded clip still bounds them.
		canvas.drawRect(out, shadowPaint);
		
		shadowStep = 0.25f;
        out.left = bounds.left - size * shadowStep;
        out.top = bounds.top - size * shadowStep;
        out.right = bounds.right + size * shadowStep;
        out.bottom = bounds.bottom + size * shadowStep * 1.25f;
		canvas.drawRect(out, shadowPaint);
      }
	}

	/** {@inheritDoc} */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value is cast to float, so the animator must produce float values;
		// invalidate makes the next draw use the new factor.
		this.animatedScale = (float) animation.getAnimatedValue();
		this.view.invalidate();
	}
}
