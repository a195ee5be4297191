/*
 * A click listener whose onClick body is empty, so clicks have no effect.
 */
package app.ui4;

import android.view.View;

/**
 * Doesn't do anything.
 */
public final class NoOpClickListener2 implements View.OnClickListener {

    @Override
    public final void onClick(final View v) {

    }

}
