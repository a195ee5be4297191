/*
 * An AlbumListFragment backed by the library database's item holder. It keeps its grid's first
 * visible position in a static field, and setSelection restores that position when the grid is
 * rebuilt.
 */
package app.ui5;

import app.data.LibraryDatabase;
import app.library.IndexedItemHolder;

public class ListPositionFragment2 extends AlbumListFragment {
    public static int savedPosition;

    @Override
    public final void restoreScrollPosition() {
        this.gridView.setSelection(ListPositionFragment2.savedPosition);
    }

    @Override
    public final IndexedItemHolder createSource() {
        return LibraryDatabase.getItemHolder(this.getActivity());
    }

    @Override
    public final void saveScrollPosition() {
        try {
            // Only the position is kept, not a pixel offset, so on restore that item is aligned to
            // the top.
            ListPositionFragment2.savedPosition = this.gridView.getFirstVisiblePosition();
        } catch (Throwable t) {
        }
    }
}
