/*
 * ImageButton that remembers the last visibility set through setVisibility, kept apart from
 * internal changes.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public abstract class UserVisibilityImageButton extends ImageButton {
    /**
     * Starts at 0, which is View.VISIBLE.
     */
    public int isUserSetVisibility;

    public UserVisibilityImageButton(Context context, AttributeSet set, int defaultStyleAttr) {
        super(context, set, defaultStyleAttr);
    }

    public final int getUserSetVisibility() {
        return this.isUserSetVisibility;
    }

    @Override  // android.view.View
    public void setVisibility(int v) {
        this.setVisibilityInternal(v, true);
    }

    /**
     * With updateUserVisibility false, the view's visibility changes but getUserSetVisibility
     * keeps returning the last public value.
     */
    public final void setVisibilityInternal(int type, boolean updateUserVisibility) {
        super.setVisibility(type);
        if(updateUserVisibility) {
            this.isUserSetVisibility = type;
        }
    }
}
