/*
 * Click listener whose onClick does nothing.
 */
package app.ui4;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {

    }
}
