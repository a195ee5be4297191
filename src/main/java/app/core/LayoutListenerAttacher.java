/*
 * Attaches one global layout listener in two places, the activity window's decor view tree
 * observer and the ads layout helper, at most once per instance.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import app.ui.AdsCore;

public final class LayoutListenerAttacher {
    public Activity activity;
    public boolean active;
    public boolean attached;
    public boolean hidden;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public final View view;

    public LayoutListenerAttacher(Activity activity, View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        this.activity = activity;
        this.view = view;
        this.layoutListener = onGlobalLayoutListener;
    }

    public final void attach() {
        // The attached flag makes repeat calls no-ops.
        if (!this.attached) {
            Activity activity = this.activity;
            // A null activity, window or decor view only skips the window registration; the layout
            // helper registration still runs and attached is still set.
            if (activity != null) {
                ViewTreeObserver viewTreeObserver = null;
                Window window = activity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        viewTreeObserver = decorView.getViewTreeObserver();
                    }
                }
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(this.layoutListener);
                }
            }
            AdsCore.instance.layoutHelper.zza(this.view, this.layoutListener);
            this.attached = true;
        }
    }
}
