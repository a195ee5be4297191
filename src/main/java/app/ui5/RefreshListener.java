/*
 * Swipe-to-refresh handler for the playlist screen. It resets the saved scroll position to the
 * top, hides the refresh spinner at once instead of waiting for the load, and reloads the
 * playlists.
 */
package app.ui5;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final PlaylistFragment host;
    public final SwipeRefreshLayout refreshLayout;

    public RefreshListener(PlaylistFragment fragment, SwipeRefreshLayout layout) {
        this.host = fragment;
        this.refreshLayout = layout;
    }

    @Override
    public final void onRefresh() {
        PlaylistFragment.savedPosition = 0;
        PlaylistFragment.savedOffset = 0;
        this.refreshLayout.setRefreshing(false);
        this.host.loadPlaylists();
    }
}
