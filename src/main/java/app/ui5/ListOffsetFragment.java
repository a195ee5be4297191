/*
 * An ArtistListFragment whose items come from the library database's item holder and whose scroll
 * position is kept in static fields. saveScrollPosition records the first visible row and that
 * row's top pixel offset, and restoreScrollPosition reapplies both, so the list returns to the
 * same spot when it is rebuilt.
 */
package app.ui5;

import android.view.View;

import app.data.LibraryDatabase;
import app.library.IndexedItemHolder;

public class ListOffsetFragment extends ArtistListFragment {
    /**
     * Static, so the value is shared by every instance and outlives any single fragment.
     */
    public static int savedPosition;
    public static int savedOffset;

    @Override
    public final IndexedItemHolder createSourceImpl() {
        return LibraryDatabase.getItemHolder(this.getActivity());
    }

    @Override
    public final void restoreScrollPosition() {
        this.listView.setSelectionFromTop(ListOffsetFragment.savedPosition, ListOffsetFragment.savedOffset);
    }

    @Override
    public final void saveScrollPosition() {
        try {
            ListOffsetFragment.savedPosition = this.listView.getFirstVisiblePosition();
            View view = this.listView.getChildAt(0);
            // The offset is the first child's top edge, which is negative when that row is partly
            // scrolled off; it is 0 when the list has no children.
            ListOffsetFragment.savedOffset = view != null ? view.getTop() : 0;
        }
        catch (Throwable t) {}
    }
}
