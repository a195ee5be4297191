/*
 * Cancels the stored TagSaveTask whenever the dialog it listens to is cancelled, passing false to
 * its cancel method; the target must be a TagSaveTask or the cast fails.
 */
package app.core;

import android.content.DialogInterface;

import app.ui4.TagSaveTask;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelListener(Object dialog, int i) {
        this.kind = i;
        this.target = dialog;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // Expects a TagSaveTask target.
        ((TagSaveTask) this.target).cancel(false);
    }
}
