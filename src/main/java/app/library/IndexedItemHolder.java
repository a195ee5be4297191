package app.library;

import android.util.SparseIntArray;

import app.media.Artist;

/**
 * Holds indexed items
 *
 */
public final class IndexedItemHolder {
    /**
     * sectionStart and itemSection are created empty here and filled by other code.
     */
    public final SparseIntArray sectionStart;
    public final SparseIntArray itemSection;
    public Object[] sections;
    public Artist[] items;

    public IndexedItemHolder() {
        sectionStart = new SparseIntArray();
        itemSection = new SparseIntArray();
    }
}
