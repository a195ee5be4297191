/*
 * Runs one UI step on MainActivityBase, picked by actionId: opening the navigation drawer,
 * switching to a page, or animating the title label in.
 */
package app.ui4;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvivio.bpcommon.util.BPUtils;

public final class UiActionRunnable implements Runnable {
    public final int actionId;
    public final MainActivityBase host;

    public UiActionRunnable(MainActivityBase host, int actionId) {
        this.actionId = actionId;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                DrawerLayout layout = host.drawerLayout;
                // drawerLayout may be null, so the drawer opens only when a layout exists.
                if (layout != null) {
                    layout.openDrawer(host.drawerList);
                }
                break;
            }
            case 1:
                // showPage is not called again when that page is already current.
                if (MainActivityBase.currentPage != 23) {
                    host.showPage(23);
                }
                break;
            case 2:
                if (MainActivityBase.currentPage != 25) {
                    host.showPage(25);
                }
                break;
            case 3:
                // scaleY is set to 1.25 before the new title text appears. The label then animates
                // to full opacity, zero offset and normal scale over 150 ms with no start delay.
                host.titleLabel.setScaleY(1.25f);
                host.titleLabel.setText(MainActivityBase.getNavTitle(MainActivityBase.currentPage, false));
                host.titleLabel.animate().alpha(1.0f).translationX(0.0f).scaleX(1.0f).setStartDelay(0L).scaleY(1.0f).setDuration(150L).start();
                break;
            default:
                // Any other id opens the drawer like id 0, but a throwable is reported instead of
                // escaping run.
                try {
                    DrawerLayout layout = host.drawerLayout;
                    if (layout != null) {
                        layout.openDrawer(host.drawerList);
                    }
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
        }
    }
}
