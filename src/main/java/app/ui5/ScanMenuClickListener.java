/*
 * Clears the library caches when its menu item is tapped, requests a media scan through
 * ScannerService when rescan is set, then calls ActivityLauncher.completeResult for the PlayQueue
 * fragment's activity and consumes the click.
 */
package app.ui5;

import android.view.MenuItem;

import com.ixvivio.bpcommon.ScannerService;

import app.library.ActivityLauncher;
import app.library.LibraryHelper;

public final class ScanMenuClickListener implements MenuItem.OnMenuItemClickListener {
	public final boolean rescan;
	public final PlayQueue fragment;
	public ScanMenuClickListener(PlayQueue frag, boolean rescan) {
		this.fragment = frag;
		this.rescan = rescan;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		LibraryHelper.clearCaches();
		if (rescan) {
			ScannerService.requestScan(this.fragment.getActivity(), true);
		}
		ActivityLauncher.completeResult(this.fragment.getActivity());
		return true;
	}
}
