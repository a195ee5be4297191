/*
 * Runnable that, once target and bitmap are set, puts the bitmap on the image view and fades the
 * view from 40% to full opacity over 300 ms. Without a target it does nothing, and without a
 * bitmap it fades whatever image is already shown.
 */
package app.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

// Fade in image
public final class FadeInRunnable implements Runnable {
	public ImageView target;
	public BitmapDrawable bitmap;
	/** Chosen by the creator; every variant runs the same fade. */
	public final int variant;
	
	public FadeInRunnable(int variant) {
		this.variant = variant;
	}
	
	@Override
	public final void run() {
		if(target == null)
			return;
		if(bitmap != null)
			target.setImageDrawable(bitmap);
		Animation animation = new AlphaAnimation(0.4f, 1.0f);
		animation.setDuration(300);
		target.startAnimation(animation);
	}
}
