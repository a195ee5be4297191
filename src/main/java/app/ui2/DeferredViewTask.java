/*
 * Applies a cover drawable to an ImageView on the thread that runs it. ImageLoadTask puts the
 * drawable in owner and a weak reference to the view in target, then posts this task to the view's
 * Handler.
 */
package app.ui2;

import android.widget.ImageView;

import app.drawable.FilteredBitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Mode 0 sets a loaded cover on an ImageView on the UI thread.
 */
public final class DeferredViewTask
        implements Runnable {
  public final int mode;
  public boolean dismissed;

  public Object owner; public Object target;
   public DeferredViewTask() {
       this.mode = 0;
   }
  @Override
  public final void run() {
    switch (this.mode) {
      case 0:

              // ImageLoadTask.cancel sets dismissed, so a task that is already queued does
              // nothing. A view that has been collected is skipped as well.
              if (!this.dismissed) {
                  final WeakReference<ImageView> imageView = (WeakReference<ImageView>) this.target;
                  if (imageView != null) {
                      final ImageView imageView2 = imageView.get();
                      if (imageView2 != null) {
                          try {

                              imageView2.setImageDrawable((FilteredBitmapDrawable) owner);
                          } catch (Exception ex) {
                              // Ignored
                          }
                      }
                  }
              }

              break;
    }
  }
}
