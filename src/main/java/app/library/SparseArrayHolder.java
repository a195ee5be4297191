package app.library;

import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * Holds sparse arrays.
 *
 */
public final class SparseArrayHolder {
    /**
     * Two int-to-int maps that are filled by other code, together with sections and items.
     */
    public final SparseIntArray positionForSection, sectionForPosition;
    public Object[] sections;
    public ArrayList items;

    public SparseArrayHolder() {
        positionForSection = new SparseIntArray();
        sectionForPosition = new SparseIntArray();
    }
}
