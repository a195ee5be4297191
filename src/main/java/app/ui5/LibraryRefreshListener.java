/*
 * Holds one PlayNowFragment and calls its reloadData on every refresh gesture, doing nothing else.
 */
package app.ui5;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Swipe-to-refresh listener that reloads the fragment's data.
public final class LibraryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final PlayNowFragment fragment;

    public LibraryRefreshListener(PlayNowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.reloadData();
    }
}
