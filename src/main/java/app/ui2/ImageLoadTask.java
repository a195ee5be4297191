/*
 * Loads a small cover for the long key time off the UI thread. When the result differs from the
 * placeholder, it hands the cover to its DeferredViewTask and posts that task to the view's own
 * Handler. The view is held weakly, so a pending load does not keep it alive. cancel marks both
 * tasks, so neither a load in progress nor a result already posted touches the view afterwards.
 */
package app.ui2;

import android.os.Handler;
import android.widget.ImageView;

import util.checksum.ArtLoader;
import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;

import java.lang.ref.WeakReference;

/**
 * Loads a small album cover off the UI thread (mode 0, the only mode kept): imageRef is a
 * WeakReference to the ImageView and fallbackTask the DeferredViewTask that posts the result.
 */
public final class ImageLoadTask
        implements Runnable {
    public final int mode;
    public final Object owner;
    public boolean cancelled;
	public Object imageRef;
    public Object fallbackTask;
    
	public final long time;

    /**
     * Setting dismissed reaches a DeferredViewTask that may already be queued on the Handler,
     * which the cancelled flag alone cannot stop.
     */
    public void cancel() {
        cancelled = true;
        imageRef = null;

        DeferredViewTask task =  (DeferredViewTask)fallbackTask;
        if (task!=null) {
            task.dismissed = true;
            fallbackTask = null;
        }
    }

    
	@Override public final void run() {
        switch (mode) {
            case 0:
                ArtLoader artLoader = (ArtLoader)owner;
                if(!cancelled) {
                	final FilteredBitmapDrawable placeholderCopy = (FilteredBitmapDrawable)artLoader.secondary;
                	
                	final FilteredBitmapDrawable cover = AlbumArtHelper
                            .getSmallCover((android.content.Context)artLoader.primary, time, placeholderCopy);
                	// Getting the identical placeholder back posts nothing and only calls
                	// setCoverFlag for time.
                	if (cover == placeholderCopy) {
                		AlbumArtHelper.setCoverFlag(time);
                	} else {
                		WeakReference<ImageView> imageView =  (WeakReference<ImageView>)imageRef;

                		// cancelled is checked again because the load above may take a while and
                		// cancel can run in the meantime. A view that is not attached has no
                		// Handler, so nothing is posted.
                		if (!cancelled&& imageView !=null) {
                			ImageView iv = imageView.get();
                			if (iv !=null) {
                				Handler handler = iv.getHandler();
    				  			  if (handler !=null) {
    				  				DeferredViewTask task = (DeferredViewTask)fallbackTask;
    				  				if (task!=null) {
    				  					  task.target = imageView;
    				  					  task.owner = cover;
    				  				      handler.post(task);
    				  				  }
    				  			 }
                			}
                		}
                	}
                }
                break;
        }
	}
	
	public ImageLoadTask(ArtLoader artLoader, ImageView imageView, long l) {
       this.mode  = 0;
      this.owner = artLoader;
	   imageRef = new WeakReference<>(imageView);
	   final DeferredViewTask deferredViewTask = new DeferredViewTask();
	   deferredViewTask.dismissed = false;
	   fallbackTask = deferredViewTask;
		   
	   time = l;
	}
}
