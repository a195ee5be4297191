/*
 * Sets a drawable on an image view when run; it is built with both so it can be posted to the UI
 * thread, where views must be changed.
 */
package app.ui3;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Posted to the UI thread to show a loaded image in its view.
 */
public final class GenreImageUpdate implements Runnable {
	public final ImageView imageView;
	public final Drawable drawable;

	public GenreImageUpdate(ImageView imageView, Drawable drawable) {
		this.imageView = imageView;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		imageView.setImageDrawable(drawable);
	}
}
