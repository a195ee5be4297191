/*
 * Each touch rebuilds the content view's rectangle in the event's coordinates, using the dialog
 * origin captured at construction. Events inside the rectangle are declined. Events outside are
 * copied, rewritten according to action and platform version, and handed to the dialog as its own
 * touch.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A {@link View.OnTouchListener} that forwards touches outside the dialog's
 * content area to the dialog.
 *
 * @see View.OnTouchListener
 */
public final class DialogTouchListener implements View.OnTouchListener {

    public final Dialog dialog;

    public final int touchSlop;
    /**
     * Captured once from the bounds passed in, so a later move of the dialog is not reflected
     * here.
     */
    public final int left;
    public final int top;

    public DialogTouchListener(final Dialog dialog, final Rect dialogBounds) {
        this.dialog = dialog;
        this.left = dialogBounds.left;
        this.top = dialogBounds.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }


    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // The touched view must contain a view with android.R.id.content, or the reads below throw
        // NullPointerException.
        final View content = view.findViewById(android.R.id.content);
        // Example: content at (0,0) sized 300x200, with left 40 and top 100, gives the rectangle
        // (40,100)-(340,300).
        final RectF dialogBounds =
                new RectF(
                        content.getLeft() + left,
                        content.getTop() + top,
                        content.getLeft() + left + content.getWidth(),
                        content.getTop() + top + content.getHeight());

        if (!dialogBounds.contains(event.getX(), event.getY())) {
            final MotionEvent mutableEvent = MotionEvent.obtain(event);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                mutableEvent.setAction(MotionEvent.ACTION_OUTSIDE);
            }

            // Below P this overwrites the OUTSIDE set above, so every outside event arrives as
            // DOWN one pixel past the slop. For a slop of 24 that is (-25,-25).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                mutableEvent.setAction(MotionEvent.ACTION_DOWN);
                mutableEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
            }

            view.performClick();
            return dialog.onTouchEvent(mutableEvent);
        }

        return false;
    }

}
