/*
 * Toggles one search category on a button click: it flips the matching flag on the static
 * SearchActivity.DEFAULT_SEARCH_OPTIONS, dims or restores the button to match, and reruns the
 * owner's search. Because the options are static, every listener and every SearchActivity shares
 * the same flags. The type set at construction picks the category, and any value outside 0 to 2
 * controls tracks.
 */
package app.ui4;

import android.view.View;

import com.ixvivio.bpcommon.activity.SearchActivity;

/**
 * Proxy delegator for specific search filter actions.<br/>
 */
public final class SearchFilterClickListener implements View.OnClickListener {

    /**
     * The type selects which search category is toggled: 0 playlists, 1 albums, 2 artists, any other
     * value tracks.
     */
    public final int proxytype;
    public final SearchActivity owner;

    public SearchFilterClickListener(final SearchActivity owner, final int type) {
        super();
        this.proxytype = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View targetButton) {
        switch (proxytype) {

            case 0:
                // Filter Playlists
                SearchActivity.DEFAULT_SEARCH_OPTIONS.showPlaylists = !SearchActivity.DEFAULT_SEARCH_OPTIONS.showPlaylists;

                // The button is fully opaque when the category is now shown and 0.3 alpha when it
                // is hidden, so its look follows the flipped flag.
                if (SearchActivity.DEFAULT_SEARCH_OPTIONS.showPlaylists) {
                    targetButton.setAlpha(1f);
                } else {
                    targetButton.setAlpha(0.3f);
                }
                // The search runs again right after the flag changes, so the results reflect the
                // new filter.
                owner.runSearch();
                break;
            case 1:
                // Filter Albums
                SearchActivity.DEFAULT_SEARCH_OPTIONS.showAlbums = !SearchActivity.DEFAULT_SEARCH_OPTIONS.showAlbums;

                if (SearchActivity.DEFAULT_SEARCH_OPTIONS.showAlbums) {
                    targetButton.setAlpha(1f);
                } else {
                    targetButton.setAlpha(0.3f);
                }
                owner.runSearch();
                break;
            case 2:
                // Filter Artists
                SearchActivity.DEFAULT_SEARCH_OPTIONS.showArtists = !SearchActivity.DEFAULT_SEARCH_OPTIONS.showArtists;

                if (SearchActivity.DEFAULT_SEARCH_OPTIONS.showArtists) {
                    targetButton.setAlpha(1f);
                } else {
                    targetButton.setAlpha(0.3f);
                }
                owner.runSearch();
                break;
            // Every type other than 0, 1 and 2 lands here, so unexpected values toggle the tracks
            // filter.
            default:
                // Filter Tracks
                SearchActivity.DEFAULT_SEARCH_OPTIONS.showTracks = !SearchActivity.DEFAULT_SEARCH_OPTIONS.showTracks;

                if (SearchActivity.DEFAULT_SEARCH_OPTIONS.showTracks) {
                    targetButton.setAlpha(1f);
                } else {
                    targetButton.setAlpha(0.3f);
                }
                owner.runSearch();
                break;
        }
    }
}
