/*
 * Runs one UI action on the activity reached through host, picked by actionId. Id 0 shows the
 * progress bar, 1 hides the OK button, and 2 fades the cancel button to full opacity over 350 ms.
 * Any other id finishes the activity.
 */
package app.ui4;

import android.view.View;

public final class ActivityUiRunnable implements Runnable {
    public final int actionId;
    public final CoverCallback host;

    public ActivityUiRunnable(CoverCallback host, int actionId) {
        this.actionId = actionId;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0:
                host.activity.pb.setVisibility(View.VISIBLE);
                break;
            case 1:
                host.activity.okButton.setVisibility(View.GONE);
                break;
            case 2:
                host.activity.cancelButton.animate().alpha(1.0f).setDuration(350L).start();
                break;
            default:
                host.activity.finish();
                break;
        }
    }
}
