/*
 * Swipe-to-refresh handler for the library. It hides the spinner at once, clears the LibraryHelper
 * caches and requests a scanner run only when auto-scan is enabled. It then calls
 * ActivityLauncher.completeResult on the activity.
 */
package app.ui5;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import com.ixvivio.bpcommon.ScannerService;

public final class LibraryRefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
    public final SwipeRefreshLayout refreshLayout;
    public final FragmentActivity activity;

    public LibraryRefreshListener2(SwipeRefreshLayout refreshLayout, FragmentActivity activity) {
        this.refreshLayout = refreshLayout;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
        LibraryHelper.clearCaches();
        if (LibraryDatabase.isAutoScanEnabled(activity)) {
            ScannerService.requestScan(activity, true);
        }
        ActivityLauncher.completeResult(activity);

    }
}
