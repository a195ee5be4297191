/*
 * Defers one of three actions on a view, chosen by mode. Mode 0 animates its scale back to 1 over
 * 200 ms with deceleration. Mode 1 asks the input method to show the soft keyboard for it. Any
 * other mode makes it INVISIBLE, which keeps its layout space.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

public final class DelayedViewAction implements Runnable {
    public final int mode;
    public final View view;
    
    public DelayedViewAction(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }
    
    @Override
    public void run() {
        switch(mode) {
        case 0:
            view.animate()
            .scaleX(1).scaleY(1)
            .setDuration(200)
            .setInterpolator(new DecelerateInterpolator())
            .start();
            break;
            
        case 1:
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            break;
            
        default:
        	view.setVisibility(View.INVISIBLE);
        }
    }
}
