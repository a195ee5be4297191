package app.library;

import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * Holds sparse arrays.
 *
 */
public final class SparseArrayHolder {
    /**
     * Two int-to-int maps that are filled by other code, together with values and list.
     */
    public final SparseIntArray keys, positions;
    public Object[] values;
    public ArrayList list;

    public SparseArrayHolder() {
        keys = new SparseIntArray();
        positions = new SparseIntArray();
    }
}
