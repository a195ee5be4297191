/*
 * Asks for window insets to be dispatched again to a view once that view is attached to a window.
 */
package com.google.android.material.internal;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ApplyInsetsOnAttachListener implements View.OnAttachStateChangeListener {
    @Override  // android.view.View$OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        // Removing itself first makes the listener act on only one attach per registration.
        view.removeOnAttachStateChangeListener(this);
        ViewCompat.requestApplyInsets(view);
    }

    @Override  // android.view.View$OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }
}
