/*
 * Provides an accessibility action that dismisses a view the same way a swipe would. It checks the
 * behavior first, then slides the view one width sideways, hides it, and notifies the behavior's
 * listener if one is set.
 */
package app.ui.swipe;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.behavior.SwipeDismissBehavior;

import h4.f_2;

public final class SwipeDismissCommand
      implements AccessibilityViewCommand {

      public final SwipeDismissBehavior swipeBehavior;


      public SwipeDismissCommand(SwipeDismissBehavior behavior) {
            this.swipeBehavior = behavior;
      }

      @Override
      public final boolean perform(View child, AccessibilityViewCommand.CommandArguments commandArgs) {
            SwipeDismissBehavior behavior = this.swipeBehavior;
            // When behavior.a(child) returns false, nothing is moved and the action reports false.
            boolean canDismiss = behavior.a(child);
            int isRtl = 0;
            if (canDismiss) {
                  // Layout direction 1 is right-to-left.
                  if (ViewCompat.getLayoutDirection(child) == 1) {
                        isRtl = 1;
                  }
                  int direction = behavior.e;
                  // Move the view off to the left or right depending on swipe and layout direction
                  ViewCompat.offsetLeftAndRight(child,
                          direction == 0 && isRtl != 0 || direction == 1 && isRtl == 0 ? -child.getWidth() : child.getWidth());
                  // Alpha 0 hides the view without removing it from layout.
                  child.setAlpha(0.0F);
                  f_2 listener = behavior.b;
                  // The listener is optional; when it is null the view is still moved and hidden.
                  if (listener != null) {
                        listener.a(child);
                  }
                  return true;
            }
            return false;
      }
}
