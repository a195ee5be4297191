/*
 * Ignores every click; use it where a no-op listener is needed.
 */
package app.ui4;

import android.view.View;

public final class NoOpClickListener4 implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
