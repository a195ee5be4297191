/*
 * Loads a large cover for the long key time and schedules an ImageFadeInTask on the binder's
 * Handler to show it, optionally tinting a placeholder view with a color taken from the cover. The
 * binder supplies the Handler, the Context used for loading, and the placeholder drawable. One
 * ImageFadeInTask is created per request and is refilled by run just before it is posted. cancel
 * reaches that same task through fadeTask to stop a queued update or a running fade, and it drops
 * both weak view references.
 */
package app.ui2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;
import app.library.RecyclableBitmapDrawable;

import java.lang.ref.WeakReference;

public final class ImageRequestTask
        implements Runnable {

    public  boolean cancelled;
	public  final ImageBinder binder;
	public WeakReference imageRef;
    public WeakReference placeholderRef;
	public final long time;
	public final boolean fade;

   public final ImageFadeInTask fadeTask;

	/**
	 * Marking the fade task cancelled makes a queued run release the drawable instead of setting
	 * it. An animation that has already started is stopped through its weak reference.
	 */
	public final void cancel() {
        this.cancelled = true;
        ImageFadeInTask task =  this.fadeTask;
        if (task!=null) {

        	task.cancelled = true;

        	if (task.animatorRef!=null) {
        		ViewPropertyAnimator animator = (ViewPropertyAnimator)task.animatorRef.get();
        		if (animator!=null) {
        			animator.cancel();
        		}
        		task.animatorRef = null;
        	}

        }
        
        this.imageRef = null;
        this.placeholderRef = null;
	}
	
	@Override public final void run() {
       final Handler handler = (Handler)this.binder.handler;
       final FilteredBitmapDrawable placeholder = (FilteredBitmapDrawable)this.binder.placeholder;
		 
		if (!this.cancelled) {
			// A recyclable cover is acquired right after loading. That acquire is balanced by the
			// release in ImageFadeInTask.run, whether that task shows or discards the drawable.
			// For a cover other than the placeholder, it is instead balanced by the last branch
			// below when the view is gone or the request was cancelled.
			final Drawable cover = AlbumArtHelper .getLargeCoverDrawable((android.content.Context)this.binder.context, time, placeholder);

           if (cover instanceof RecyclableBitmapDrawable)
               ((RecyclableBitmapDrawable)cover).acquire();

           WeakReference imageRef = this.imageRef;
           final boolean fade = this.fade;
           ImageFadeInTask task =  this.fadeTask;

           // When the placeholder comes back, setCoverFlag is called for time. The fade task is
           // still posted so the view shows the placeholder, with color -1 so no background layer
           // is added.
           if (cover == placeholder) {
                  AlbumArtHelper.setCoverFlag(time);
				  if (!cancelled && imageRef != null) {

						  if (imageRef.get() !=null) {ImageView imageView = (ImageView)imageRef.get();

                              if (imageView!=null) {
                                  task.imageRef = imageRef;
                                  task.drawable= cover;
                                  task.placeholderRef = null;
                                  task.color = -1;
                                  task.fade= fade;

                                  handler.post(task);
                                  return;
                              }
                          }
                  }
              } else if (!cancelled && imageRef != null&&imageRef.get() !=null) {

                         ImageView imageView = (ImageView)imageRef.get();
                         if (imageView!=null) {

                             // Without a placeholder view no color is computed, and -1 tells
                             // ImageFadeInTask to skip the tint.
                             WeakReference placeholderWeakRef = this.placeholderRef;
                             if (placeholderWeakRef!=null) {
                                 int color = AlbumArtHelper.computeMutedColor(time, cover);
                                 // fall back to the vibrant color when the muted one is plain black
                                 if (color == Color.BLACK) {
                                     color = AlbumArtHelper.getVibrantColor(time);
                                 }
                                 task.imageRef = imageRef;
                                 task.drawable= cover;
                                 task.placeholderRef = placeholderWeakRef;
                                 task.color= color;
                                 task.fade= fade;


                             } else {
                                 task.imageRef = imageRef;
                                 task.drawable= cover;
                                 task.placeholderRef = null;
                                 task.color = -1;
                                 task.fade= fade;
                             }


                             // this.fadeTask is the same object as task, so it reads the fields
                             // set just above.
                             handler.post(this.fadeTask);
                             return;
                         }
             } else if (cover instanceof RecyclableBitmapDrawable)
               ((RecyclableBitmapDrawable)cover).release();

	}
}

	/**
	 * placeholderView may be null; then placeholderRef stays null and no color is ever computed.
	 */
	public ImageRequestTask(ImageBinder binder, ImageView imageView, long time, View placeholderView,  boolean fadeIn) {
		super();
		this.binder = binder;
		this.imageRef = new WeakReference<>(imageView);
		
		this.time = time;
		final ImageFadeInTask imageFadeInTask = new ImageFadeInTask();
		imageFadeInTask.cancelled = false;
		this.fadeTask = imageFadeInTask;
		if (placeholderView!=null) {
          this.placeholderRef = new WeakReference<>(placeholderView);
		}
		fade = fadeIn;
	}
}
