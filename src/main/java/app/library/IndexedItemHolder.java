package app.library;

import android.util.SparseIntArray;

import app.media.Artist;

/**
 * Holds indexed items
 *
 */
public final class IndexedItemHolder {
    /**
     * indexes and positions are created empty here and filled by other code.
     */
    public final SparseIntArray indexes;
    public final SparseIntArray positions;
    public Object[] values;
    public Artist[] artists;

    public IndexedItemHolder() {
        indexes = new SparseIntArray();
        positions = new SparseIntArray();
    }
}
