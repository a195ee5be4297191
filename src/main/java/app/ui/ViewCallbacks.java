/*
 * Declares three callbacks: attached to a parent view, detached, and reset.
 */
package app.ui;

import android.view.View;

public interface ViewCallbacks {
    void onViewAttached(View parent);

    void onViewDetached();

    void onViewReset();
}
