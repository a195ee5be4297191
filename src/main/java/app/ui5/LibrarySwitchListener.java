/*
 * Applies the chosen track sort option to the main or the custom library when its menu item is
 * tapped. It then clears the library cache and reloads the PlayQueue fragment's songs, fading the
 * list out first when the sort key actually changed.
 */
package app.ui5;

import android.view.MenuItem;

import com.ixvivio.bpcommon.util.BPUtils;

import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.scanner.SortCallback;
import app.sort.SortOption;

public final class LibrarySwitchListener implements MenuItem.OnMenuItemClickListener {
	public final SortOption libraryItem;
	public final boolean customLibrary;
	public final PlayQueue fragment;
	public LibrarySwitchListener(PlayQueue frag, boolean customLibrary, SortOption libraryItem) {
		this.fragment = frag;
		this.customLibrary = customLibrary;
		this.libraryItem = libraryItem;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Resets the shared scroll state so the reloaded list starts at the top.
		PlayQueue.lastScrollIndex = 0;
		PlayQueue.lastScrollOffset = 0;
		boolean sortingChanged;
    	if (this.customLibrary) {
    		// The previous order is read before it is overwritten, with "title_key" as the
    		// fallback; choosing the current key, such as "title_key" again, counts as no change.
    		String oldSorting = LibraryQueries.getTrackSortOrder(this.fragment.getActivity(), "Library_Custom", "title_key");
    		sortingChanged = !oldSorting.equals(libraryItem.key);
    		LibraryQueries.setTrackSorting(this.fragment.getActivity(), libraryItem, "Library_Custom");
    	} else {
    		String oldSorting = LibraryQueries.getTrackSortOrder(this.fragment.getActivity(), "Library", "title_key");
    		sortingChanged = !oldSorting.equals(libraryItem.key);
    		LibraryQueries.setTrackSorting(this.fragment.getActivity(), libraryItem, "Library");
    	}
    	LibraryHelper.clearLibraryCache();
    	if (sortingChanged) {
    		// Fades the list and lifts it by 2dp over 220 ms; loadSongs starts right away, not
    		// after the animation.
    		this.fragment.listView.animate()
    		.alpha(0f)
    		.setDuration(220)
    		.translationY(BPUtils.dpToPixelsInt(this.fragment.getActivity(), -2))
    		.withEndAction(new SortCallback(5)).start();
    		this.fragment.loadSongs(sortingChanged);
    	} else {
    		this.fragment.loadSongs(sortingChanged);
    	}
		
		return true;
	}
}
