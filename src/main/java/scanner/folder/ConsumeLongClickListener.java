/*
 * A long-click listener that reports every long click as handled.
 */
package scanner.folder;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
