/*
 * Cancels the given AsyncTask when the dialog it listens to is cancelled, and every mode takes the
 * same path.
 */
package app.ui4;

import android.content.DialogInterface;
import android.os.AsyncTask;

public final class CancelTaskListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final AsyncTask task;

    public CancelTaskListener(AsyncTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0: {
                AsyncTask asyncTask = task;
                // A FINISHED task is left alone. cancel(false) does not interrupt the running
                // thread, so the task stops early only if it checks isCancelled, and onCancelled
                // then runs instead of onPostExecute.
                if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    asyncTask.cancel(false);
                }
                break;
            }

            default: {
                AsyncTask asyncTask = task;
                if (asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    asyncTask.cancel(false);
                }
                break;
            }
        }
    }
}
