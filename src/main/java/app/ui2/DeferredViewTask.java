package app.ui2;

import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.drawable.FilteredBitmapDrawable;
import snackbar.DismissListener;

import java.lang.ref.WeakReference;

/**
 * Mode 0 sets a loaded cover on an ImageView on the UI thread. Mode 1 steps a swipe-dismiss settle
 * animation. In mode 1, dismissed means notify the listener when settling ends, not cancelled.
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

              if (!this.dismissed) {
                  final WeakReference<ImageView> imageView = (WeakReference<ImageView>) this.target;
                  if (imageView != null) {
                      final ImageView imageView2 = imageView.get();
                      if (imageView2 != null) {
                          try {

                              // Exceptions from setting the drawable are swallowed, so a failed
                              // bind leaves the old image.
                              imageView2.setImageDrawable((FilteredBitmapDrawable) owner);
                          } catch (Exception ex) {
                              // Ignored
                          }
                      }
                  }
              }

              break;
      default:
    	   View localView = (View)this.target;
           final SwipeDismissBehavior<View> swipeDismissBehavior = (SwipeDismissBehavior)owner;
           final ViewDragHelper a = swipeDismissBehavior.a;
           // Reposts itself every animation frame while the drag helper is still settling; the
           // listener fires only after settling ends.
           if (a != null&&a.continueSettling(true)) {
               ViewCompat.postOnAnimation(localView, this);
               return;
           }
           if (this.dismissed) {
               final DismissListener b = swipeDismissBehavior.b;
               if (b!=null) {
                   b.onDismiss(localView);
               }
          }
            break;
    }
  }
public DeferredViewTask(SwipeDismissBehavior<View> swipeDismissBehavior, View view,
                        boolean finishScrollTask) {
	mode = 1;
	owner = swipeDismissBehavior;
	target = view;
	dismissed = finishScrollTask;
}

}
