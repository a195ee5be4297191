/*
 * Builds and shows an alert dialog as a Runnable, so it can be posted to run later. The title is
 * Error or Info, set by isError. dismissOnly gives a single Dismiss button; otherwise the dialog
 * gets Learn More, which runs DialogClickListener kind 3 with this task, plus Dismiss.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;

import app.ui.AdsCore;
import app.ui2.DialogClickListener;

public final class ShowDialogTask implements Runnable {
    public final Context context;
    public final boolean dismissOnly;
    public final boolean isError;
    public final String message;

    public ShowDialogTask(String str, Context context, boolean z, boolean z2) {
        this.context = context;
        this.message = str;
        this.isError = z;
        this.dismissOnly = z2;
    }

    @Override
    public final void run() {
        AppConstants constants = AdsCore.instance.constants;
        AlertDialog.Builder builder = AppConstants.createBuilder(this.context);
        builder.setMessage(this.message);
        if (this.isError) {
            builder.setTitle("Error");
        } else {
            builder.setTitle("Info");
        }
        if (this.dismissOnly) {
            // A null listener means the button only closes the dialog.
            builder.setNeutralButton("Dismiss", null);
        } else {
            builder.setPositiveButton("Learn More", new DialogClickListener(this, 3));
            builder.setNegativeButton("Dismiss", null);
        }
        // Showing the dialog needs a thread with a Looper, normally the main thread, so this task
        // should be posted there.
        builder.create().show();
    }
}
