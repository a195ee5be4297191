/*
 * Supplies artist data to ArtistListFragment and keeps its own static scroll state. createSource
 * returns the cached artist list when its reference still holds one and null otherwise, and
 * createSourceImpl runs a new artist query.
 */
package app.ui5;

import android.view.View;

import app.library.IndexedItemHolder;
import app.library.LibraryHelper;
import app.library.LibraryQueries;

public class CollectionListFragment extends ArtistListFragment {
    public static int savedPosition = 0, savedOffset = 0;

    @Override
	public final void restoreScrollPosition() {
        listView.setSelectionFromTop(savedPosition, savedOffset);
	}

	@Override
	public final void saveScrollPosition() {
    	try {
    		savedPosition = listView.getFirstVisiblePosition();
    		View v2 = listView.getChildAt(0);
    		// A partly scrolled top row gives a negative pixel offset, so the restore can land
    		// mid-row; with no child the offset is 0.
    		savedOffset = (v2 == null) ? 0 : v2.getTop();
    	} catch (Throwable e) { }
    }

	@Override
	public final IndexedItemHolder createSource() {
		if (LibraryHelper.cachedArtistList != null && LibraryHelper.cachedArtistList.get() != null)
    		return (IndexedItemHolder) LibraryHelper.cachedArtistList.get();
		return null;
	}

	@Override
	public final IndexedItemHolder createSourceImpl() {
		return LibraryQueries.getArtists(getActivity(), true);
	}
}
