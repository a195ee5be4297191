package app.ui4;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public final class NoOpClickListener3 implements View.OnClickListener {

    /**
     * Used where a listener is required but a click must have no effect.
     */
    @Override
    public final void onClick(View view) {
        // Intentionally empty
    }
}
