/*
 * Shared dialog click listener whose onClick ignores both the dialog and the button; reuse
 * INSTANCE.
 */
package app.core;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
