/*
 * Fills its bounds with a color that fades between two colors as a 0-to-1 ValueAnimator runs, with
 * an optional darker band at the bottom. animateTo sets the colors and drives the animator,
 * onAnimationUpdate invalidates on every frame, and draw asks blendColor for the current mix. The
 * progress value weights that mix against baseColor: at 0 only baseColor shows, and at 1 only the
 * animated color shows.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.drawable.DrawableState;

public final class ColorFadeDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

	public int fromColor = -15921907;
	public int toColor = -15921907;
	
	public int baseColor = -15921907;
	
	public void setProgress(float progress) { 
        if (this.progress != progress) { 
        	this.progress = progress; 
        	invalidateSelf(); 
        } 
  } 

  public float progress = 1f;
	
	public ValueAnimator anim;
	
	public boolean showShadow = false;
	
	public int shadowHeight;
	
	/**
	 * Static, so all instances share one Paint; draw sets its color right before each shadow
	 * rectangle.
	 */
	public static final Paint paint = new Paint();
	
	/**
	 * An existing fade restarts from the current blend of baseColor. The animator is created once
	 * with a 400 ms duration, and it is rewound and started only on later calls.
	 */
	public void animateTo(int c) {
		if(anim != null) {
			anim.cancel();
			toColor = blendColor(baseColor);
		} else {
			toColor = c;
		}
		
		if(anim == null) {
			anim = ValueAnimator.ofFloat(0f, 1f);
			anim.addUpdateListener(this);
			anim.setDuration(400);
		} else {
			anim.setCurrentPlayTime(0);
			anim.start();
		}
		// fromColor is the end point of the fade, since blendColor weights it by the animated
		// value, which rises from 0 to 1.
		fromColor = c;
	}
	
	// Mixes the animated transition color with tempC according to progress.
	public int blendColor(int tempC) { 
        if (anim != null) { 
        	float f = (Float)anim.getAnimatedValue(); 
            float inverse = 1f - f; 

            // a1, r1 and g1 hold the red, green and blue of fromColor (bits 16, 8 and 0). Source
            // alpha is dropped, so every result is opaque.
            float a1 = (fromColor >> 16 & 0xff) * f; 
            float r1 = (fromColor >> 8 & 0xff) * f; 
            float g1 = (fromColor & 0xff) * f; 

            float a2 = (toColor >> 16 & 0xff) * inverse; 
            float r2 = (toColor >> 8 & 0xff) * inverse; 
            float g2 = (toColor & 0xff) * inverse; 


            int a, r, g; 

            // Example: fromColor 0xFFFF0000, toColor 0xFF0000FF and f 0.25 give red 63 and blue
            // 191, so the result is 0xFF3F00BF.
            if (progress == 1f) { 
                a = (int)(a1 + a2); 
                r = (int)(r1 + r2); 
                g = (int)(g1 + g2); 

                if (a > 255) a = 255; 
                if (r > 255) r = 255; 
                if (g > 255) g = 255; 

                return 0xff << 24 | a << 16 | r << 8 | g; 
            } else if (progress == 0f) { 
                return tempC; 
            } else { 
          	a = (int)((a1 + a2) * progress); 
          	r = (int)((r1 + r2) * progress); 
          	g = (int)((g1 + g2) * progress); 

          	// Opaque black is skipped because its channels would add nothing to the sum.
          	if(tempC != 0xFF000000)
          	{	
          		inverse = 1f - progress; 
          		a += (int)(Color.red(tempC) * inverse);
          		r += (int)(Color.green(tempC) * inverse);
          		g += (int)(Color.blue(tempC) * inverse);
          	}

                // Clamping keeps each channel within one byte, so the shifts cannot spill into a
                // neighbouring channel.
                if (a > 255) a = 255; 
                if (r > 255) r = 255; 
                if (g > 255) g = 255; 
                return 0xff << 24 | a << 16 | r << 8 | g; 
            } 
        } else { 
          return tempC; 
        } 
    } 
	
	@Override
	public void draw(Canvas canvas) { 
	  if (progress == 0f) { 
	    canvas.drawColor(baseColor); 
	    
	    if(showShadow && baseColor != 0xFF000000)
        {
	    	int h = canvas.getHeight();
	    	int w = canvas.getWidth();
	    	
	    	paint.setColor(0xFF000000);
	    	
	    	// A shadowHeight of 0 makes the band cover the lower half of the canvas.
	    	if(shadowHeight != 0)
	    		canvas.drawRect(0, h - shadowHeight, w, h, paint);
	    	else
	    		canvas.drawRect(0, h/2, w, h, paint);
        }
	    
	  } else { 
		canvas.drawColor(blendColor(baseColor));
		
        if(showShadow)
        {
	        int h = canvas.getHeight();
	    	int w = canvas.getWidth();
	    	
	    	int c = blendColor(0xFF000000);
	    	paint.setColor(c);
	    	
	    	if(shadowHeight != 0)
	    		canvas.drawRect(0, h - shadowHeight, w, h, paint);
	    	else
	    		canvas.drawRect(0, h/2, w, h, paint);
        }
      } 
	}
	
  @Override 
  public void setAlpha(int alpha) { 

  } 

  @Override 
  public void setColorFilter(ColorFilter cf) { 

  } 

  @Override 
  public Drawable mutate() { 
        return this; 
  } 

  @Override 
  public int getOpacity() { 
        return -1; 
  } 

  @Override 
  public ConstantState getConstantState() { 
        return new DrawableState(1); 
  } 

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		invalidateSelf();
	}
}
