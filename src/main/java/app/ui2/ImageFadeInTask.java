/*
 * Final UI-thread step of ImageRequestTask: it sets the loaded drawable on the view, can fade the
 * view in, and can add a color layer behind a placeholder view. ImageRequestTask fills these
 * fields and posts the task. It may later set cancelled and stop the animation held in
 * animatorRef.
 */
package app.ui2;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import app.library.RecyclableBitmapDrawable;

import com.ixvivio.bpcommon.util.BPUtils;

import java.lang.ref.WeakReference;

 public final class ImageFadeInTask
        implements Runnable {

	public Drawable drawable;
	public WeakReference imageRef;
	public boolean fade;
    public WeakReference placeholderRef;
     public WeakReference animatorRef;
    public int color;
   public boolean cancelled;

	@Override public final void run() {

		if (!this.cancelled&&this.imageRef !=null) {
			ImageView imageView = (ImageView)imageRef.get();
			if (imageView!=null) {
				final Drawable cover = drawable;
				
				imageView .setImageDrawable(cover);
				// The drawable was acquired in ImageRequestTask.run and is released here once the
				// view holds it.
				if (cover instanceof RecyclableBitmapDrawable) {
                    ((RecyclableBitmapDrawable) cover).release();
				}
				  if (fade) {
					final ViewPropertyAnimator animate = imageView .animate();
					animate.alpha(1.0f).setDuration(300L);
                     animate.start();
                     animatorRef = new WeakReference<ViewPropertyAnimator>(animate);
				} 
				  WeakReference weakRef = placeholderRef;
				// A color of -1 means no tint was computed. placeholderRef is cleared so the layer
				// is added at most once.
				if (weakRef!=null&&this.color!=-1) {
					View view = (View)weakRef.get();
					if (view!=null) {
						BPUtils.addBackgroundLayer(view, new ColorDrawable(this.color), 430);
					}
					placeholderRef =null;

				}
			}
			imageRef =null;  
		} else{
			// A cancelled task, or one whose imageRef is already gone, only releases the drawable.
			if (this.drawable instanceof RecyclableBitmapDrawable) {
				((RecyclableBitmapDrawable)this.drawable).release();
			}
		}
	}

   public ImageFadeInTask() {
       super();
   }
}
